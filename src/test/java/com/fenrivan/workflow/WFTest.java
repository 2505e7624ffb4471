/*
 * Unit tests of static helpers that need no engine. They cover cutting a process instance id out
 * of an execution id, recognising and unescaping expressions, and escaping values in the task form
 * script.
 */
package com.fenrivan.workflow;

import static org.junit.Assert.*;

import org.junit.Test;

public class WFTest {

	@Test
	public void processInstanceIdIsCutBeforeTheSecondDot() {
		// An execution id keeps its first two dot-separated parts, e.g. "leave.10001.to_manager"
		// gives "leave.10001". An id with a third part counts as a sub-execution; an empty id
		// gives null.
		assertEquals("leave.10001", WF.getProcessInstanceId("leave.10001.to_manager"));
		assertEquals("leave.10001", WF.getProcessInstanceId("leave.10001"));
		assertNull(WF.getProcessInstanceId(""));
		assertTrue(WF.isSubExecution("leave.10001.to_manager"));
		assertFalse(WF.isSubExecution("leave.10001"));
		assertFalse(WF.isSubExecution(null));
	}

	@Test
	public void expressionsAreRecognisedAndUnescaped() {
		assertTrue(WF.isExpr("#{abc"));
		assertFalse(WF.isExpr("abc"));
		// XML entities are turned back into their characters and the text is wrapped in #{...}. A
		// null input gives an empty string, not an empty expression.
		assertEquals("#{a < 3 && b == \"x\"}", WF.createJuelExpression("a &lt; 3 &amp;&amp; b == &quot;x&quot;"));
		assertEquals("", WF.createJuelExpression(null));
	}

	@Test
	public void taskFormScriptEscapesItsValues() {
		// The quote is backslash-escaped and "</" becomes "<\/", so a value cannot close the
		// surrounding script block.
		assertTrue(Format.formatTaskForm("1", "a\"</script>").contains("\"1\", \"a\\\"<\\/script>\")"));
	}
}
