/*
 * Checks the in-memory registries for configuration fields and approval ideas, with no engine. The
 * first registration under a name wins and later ones return null. An empty field name and a null
 * idea name are refused. Each test entry is removed at the end so the singletons stay unchanged
 * for other tests.
 */
package com.fenrivan.workflow.pvm.internal.sys;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenrivan.workflow.pvm.internal.task.ApproveIdea;

public class RegistryTest {

	@Test
	public void firstRegistrationWinsAndEmptyNamesAreRefused() {
		SysConfigImpl config = SysConfigImpl.getInstance();
		assertEquals("a", config.addField("test.field", "a"));
		assertNull(config.addField("test.field", "b"));
		assertEquals("a", config.get("test.field"));
		assertNull(config.addField("", "c"));
		config.removeField("test.field");

		ApproveIdeaImpl ideas = ApproveIdeaImpl.getInstance();
		ApproveIdea agree = new ApproveIdea("test.idea", "1", "同意");
		// A successful add returns the very object passed in.
		assertSame(agree, ideas.addApproveIdea(agree));
		assertNull(ideas.addApproveIdea(new ApproveIdea("test.idea", "0", "不同意")));
		assertNull(ideas.addApproveIdea(new ApproveIdea(null, "0", "不同意")));
		assertEquals("同意", ideas.getApproveIdeas().get("test.idea").getDescription());
		ideas.removeApproveIdea(agree);

	}
}
