/*
 * Integration tests of the services the process designer calls. They add, list, read and delete
 * definitions through ProcessService, serve configuration and the variable dictionary, and draw
 * SVG diagrams of definitions and running instances. A last test checks the scheduler bean.
 * Listing rows are fields joined by "Δ¤Δ", and "ds" is passed unchanged as the first argument of
 * each service call. The tests that list by branch or read the cached dictionary first hand the
 * shared context to SourceTemplate.
 */
package com.fenrivan.workflow.flex.service;

import static org.junit.Assert.*;

import app.base.SourceTemplate;

import com.fenrivan.workflow.EngineTestCase;
import com.fenrivan.workflow.IOStream;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.extend.service.impl.DictionaryService;
import com.fenrivan.workflow.svg.SVGHelper;

import java.util.List;

import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;

public class DesignerServicesTest extends EngineTestCase {

	/**
	 * Created with new instead of being taken from the Spring context.
	 */
	private ProcessService processService = new ProcessService();

	private static int count(String text, String part) {
		// Counts non-overlapping literal occurrences. Pattern.quote keeps regex characters
		// literal, and the limit -1 keeps trailing empty pieces, so a match at the very end still
		// counts. E.g. "a-b-" split on "-" gives 3 pieces, so the count is 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void processesAreAddedListedAndDeleted() throws Exception {
		String xml = new String(IOStream.getStreamBytes(getClass().getResourceAsStream("/leave.wfdl.xml")), "UTF-8")
				.replace("key=\"leave\"", "key=\"flex1\"").replace("branch=\"B01\"", "branch=\"B00\"");
		String deploymentId = processService.addProcess("ds", "flex1", xml);
		assertFalse(deploymentId.isEmpty());
		String row = null;
		for (String each : processService.list("ds")) {
			// Rows end with the key, and the last matching row is kept. If none matches, row stays
			// null and the next assertion throws NullPointerException.
			if (each.endsWith("Δ¤Δflex1")) {
				row = each;
			}
		}
		// Expected row start: deployment id, definition id flex1-1, name, "1", then more fields
		// that include the full XML text.
		assertTrue(row.startsWith(deploymentId + "Δ¤Δflex1-1Δ¤Δ请假Δ¤Δ1Δ¤Δ"));
		assertTrue(row.contains(xml));
		assertEquals(xml, processService.findLatestProcessXMLByKey("ds", "flex1"));

		SourceTemplate.setContext(context);
		assertTrue(processService.listByBranchId("ds", "B01", true).toString().contains("Δ¤Δflex1-1Δ¤Δ"));
		// The definition sits in B00, so it shows for B01 when the flag is true and not when it is
		// false.
		assertFalse(processService.listByBranchId("ds", "B01", false).toString().contains("Δ¤Δflex1-1Δ¤Δ"));

		assertEquals("success", processService.deleteProcess("ds", deploymentId));
		// After deletion the latest-XML lookup returns an empty string, not null.
		assertEquals("", processService.findLatestProcessXMLByKey("ds", "flex1"));
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void configurationAndDictionaryAreServed() throws Exception {
		assertEquals("wf_user", new ConfigService().getFields().get("workflow.session.username"));
		SourceTemplate.setContext(context);
		// The cache is initialised before the cached dictionary list is read. listFromDB below
		// reads the same two rows straight from the table.
		app.oscache.MBaseCache.getCache().initCache();
		List dictionary = ((DictionaryService) context.getBean("dictionaryService")).list("ds", "loan");
		assertEquals(2, dictionary.size());
		assertEquals(2, ((DictionaryService) context.getBean("dictionaryService")).listFromDB("ds", "loan").size());
	}

	@Test
	public void diagramsDrawEveryNodeAndMarkTheCurrentOne() throws Exception {
		deploy("leave.wfdl.xml", "svg1");
		String definition = new String(SVGHelper.process2SVGByKey("svg1", "/workflow"), "UTF-8");
		// Drawn by key with no instance, the definition shows five nodes and none is marked
		// current.
		assertEquals(5, count(definition, "class=\"node"));
		assertEquals(0, count(definition, "node current"));

		String pid = WFUtil.getExecutionService().startProcessInstanceByKey("svg1", null, "u1", vars("appId", "svg1")).getId();
		String running = new String(SVGHelper.process2SVG(pid, "/workflow"), "UTF-8");
		// Attribute order in the output is not fixed, so both orders are accepted. Right after
		// start the apply node is current, and exactly one transition is marked taken.
		assertTrue(running.contains("class=\"node current\" id=\"apply\"") || running.contains("id=\"apply\" class=\"node current\""));
		assertEquals(1, count(running, "transition taken"));
	}

	@Test
	public void theScheduledJobIsRegistered() throws Exception {
		Scheduler scheduler = (Scheduler) context.getBean("scheduler");
		// The scheduler bean is already started by the context and holds taskQuartzTrigger in the
		// default group.
		assertTrue(scheduler.isStarted());
		assertNotNull(scheduler.getTrigger(new TriggerKey("taskQuartzTrigger", Scheduler.DEFAULT_GROUP)));
	}
}
