/*
 * Checks how the engine routes between activities (decisions, fork and join, sub-processes,
 * countersign and custom tasks), together with the look-ahead queries that report the next task,
 * its description, node type and executors before a task is completed. Definitions come from
 * classpath files through deploy or from inline XML through startXml, which wraps the nodes in a
 * process element with the key, deploys it and starts it as u1. tasks lists an instance's open
 * tasks, and names maps tasks and transitions to their names so the assertions compare plain
 * strings.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import static org.junit.Assert.*;

import com.fenrivan.workflow.EngineTestCase;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.ExecutionService;
import com.fenrivan.workflow.api.TaskService;
import com.fenrivan.workflow.api.ManagementService;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.IForm;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoutingTest extends EngineTestCase {

	private ExecutionService executionService = WFUtil.getExecutionService();
	private TaskService taskService = WFUtil.getTaskService();

	/**
	 * Starts with a null business key as u1, passing variables as name and value pairs.
	 */
	private String start(String key, Object... variables) {
		return executionService.startProcessInstanceByKey(key, null, "u1", vars(variables)).getId();
	}

	/** 部署内联的流程定义并启动它 */
	private String startXml(String key, String nodes) {
		// The process element also carries an approveUrl, and the resource name is the key plus
		// .wfdl.xml, so each inline key is deployed once.
		WFUtil.getRepositoryService().create().addResourceFromString(key + ".wfdl.xml", "<process key='" + key + "' approveUrl='/a.jsp'>" + nodes + "</process>").deploy();
		return start(key);
	}

	private List<Task> tasks(String processInstanceId) {
		return taskService.findTasksByProcessInstanceId(processInstanceId);
	}

	private List<String> names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			// Anything in the list that is neither a Task nor a Transition makes the cast throw.
			names.add(item instanceof Task ? ((Task) item).getActivityName() : ((com.fenrivan.workflow.api.model.Transition) item).getName());
		}
		return names;
	}

	@Test
	public void decisionTakesTheBranchItsConditionPicksAndIsLookedAhead() throws Exception {
		deploy("decision.wfdl.xml", "decision");
		// An amount of 200 picks the big branch, and the look-ahead from the check task reports
		// its name, description, node type and first executor.
		String big = start("decision", "amount", 200);
		Task check = tasks(big).get(0);
		assertEquals("bigTask", taskService.getNextTaskName(check.getId()));
		assertEquals("大额审批", taskService.getNextTaskDesc(check.getId()));
		assertEquals("task", taskService.getNextNodeType(check.getId()));
		assertEquals("u2", taskService.getNextTaskExecutor(check.getId())[0]);
		// Even with no next assignee passed, bigTask still gets u2, the executor the look-ahead
		// reported.
		taskService.complete(check.getId(), "pass", "", null, null, (String) null); // 不给操作人
		assertEquals("bigTask", tasks(big).get(0).getActivityName());
		assertEquals("u2", tasks(big).get(0).getAssignee());
		taskService.takeComplete(tasks(big).get(0).getId(), "pass", "", null, null, (String) null);
		assertNull(executionService.findProcessInstanceById(big));

		String small = start("decision", "amount", 50);
		Task smallCheck = tasks(small).get(0);
		assertEquals("smallTask", taskService.getNextTaskName(smallCheck.getId()));
		// For the small branch the second executor entry is R02.
		assertEquals("R02", taskService.getNextTaskExecutor(smallCheck.getId())[1]);
		taskService.complete(smallCheck.getId(), "pass", "");
		assertEquals("smallTask", tasks(small).get(0).getActivityName());

		deploy("decision.wfdl.xml", "decision2"); // 路由里没有设置的条件被跳过
		String other = start("decision2", "amount", 50);
		String otherCheck = tasks(other).get(0).getId();
		// A null placed at the head of the loaded decision's condition list must not change the
		// outcome: look-ahead and completion still pick smallTask.
		ProcessDefinitionImpl definition = (ProcessDefinitionImpl) WFUtil.getRepositoryService().findProcessDefinitionById(((TaskImpl) tasks(other).get(0)).getProcessDefinitionId());
		((DecisionRouteActivity) definition.findActivity("route").getActivityBehaviour()).getDecisionRoute().getConditions().add(0, null);
		assertEquals("smallTask", taskService.getNextTaskName(otherCheck));
		assertEquals("小额审批", taskService.getNextTaskDesc(otherCheck));
		assertEquals("task", taskService.getNextNodeType(otherCheck));
		assertEquals("R02", taskService.getNextTaskExecutor(otherCheck)[1]);
		// A null transition name still resolves the next task definition.
		assertEquals("smallTask", taskService.getNextTaskDefinition(otherCheck, null).getName());
		// The result is ignored; the call only has to return without throwing.
		taskService.getNextTaskExecutor(otherCheck, "other"); // 连线没有名字
		taskService.complete(otherCheck, "pass", "");
		assertEquals("smallTask", tasks(other).get(0).getActivityName());
	}

	@Test
	public void taskFactsComeFromTheDefinitionAndTheHistory() throws Exception {
		deploy("leave.wfdl.xml", "facts");
		String pid = start("facts", "appId", "F1");
		taskService.complete(tasks(pid).get(0).getId(), "pass", "");
		String review = tasks(pid).get(0).getId();
		// getTransitions offers only pass, while the outcomes add back, which getBackTransitions
		// shows leading to apply.
		assertEquals(java.util.Arrays.asList("pass"), names(taskService.getTransitions(review)));
		assertEquals("apply", taskService.getBackTransitions(review).get(0).getDestination().getName());
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("pass", "back")), taskService.getOutcomes(review));
		assertEquals("approve", taskService.getTransitionByName(review, "pass").getDestination().getName());
		// The last operator is u1, who completed apply.
		assertEquals("u1", taskService.getLastTaskOperator(review));
		assertEquals("review", taskService.getTaskDefinition(review).getName());
		assertEquals("不同意", taskService.getDefaultApproveIdeas(review).get(1).getDescription());
		// The #{appId} placeholder is filled from the instance variable, so /app/#{appId} with
		// appId F1 gives /app/F1.
		assertEquals("/app/F1", taskService.getTaskURL(review, "/app/#{appId}"));
		assertEquals("approve", taskService.getNextTaskDefinition(review, "pass").getName());
		TaskDefinitionImpl noForms = new TaskDefinitionImpl();
		// A definition with an empty form list gives an empty forms value.
		noForms.setForms(new ArrayList<IForm>());
		assertEquals("", noForms.getFormsValue());
	}

	@Test
	public void forkMakesTwoTasksAndJoinWaitsForBoth() throws Exception {
		deploy("fork.wfdl.xml", "fork");
		String pid = start("fork");
		List<Task> branches = tasks(pid);
		// The fork opens one task per branch, a and b.
		assertEquals(2, branches.size());
		assertTrue(names(branches).containsAll(java.util.Arrays.asList("a", "b")));
		taskService.complete(branches.get(0).getId(), "pass", "");
		// After one branch completes, the join holds it and only the other task stays open.
		assertEquals(1, tasks(pid).size());
		taskService.complete(branches.get(1).getId(), "pass", "");
		List<Task> after = tasks(pid);
		// The names are printed as the message, so a wrong count shows which tasks were open.
		assertEquals(names(after).toString(), 1, after.size());
		assertEquals("after", after.get(0).getActivityName());
		taskService.complete(after.get(0).getId(), "pass", "");
		assertNull(executionService.findProcessInstanceById(pid));

		// Forks into a, which runs through a decision to end, and into b, which goes straight to
		// end.
		String forkEnd = startXml("forkend", "<start name='start'><transition to='split'/></start><fork name='split'><transition name='l' to='a'/>"
				+ "<transition name='r' to='b'/></fork><task name='a' assignee='u1'><transition to='route'/></task>"
				+ "<decision name='route'><transition name='t' to='end'/></decision><task name='b' assignee='u2'><transition to='end'/></task><end name='end'/>");
		for (Task task : tasks(forkEnd)) { // 分支里的决策走向结束时, 看父执行(在 split)的下一步
			assertEquals("a".equals(task.getActivityName()) ? "task" : "end", taskService.getNextNodeType(task.getId()));
		}
	}

	@Test
	public void subProcessRunsAndReturnsToItsParent() throws Exception {
		deploy("child.wfdl.xml", "child");
		deploy("subprocess.wfdl.xml", "parent");
		String pid = start("parent");
		// While the child runs, the parent instance has no open task of its own.
		assertTrue(tasks(pid).isEmpty());
		// Takes the last entry of u2's personal list, expecting the child's task to be listed
		// after any u2 tasks left by earlier tests.
		Task childTask = taskService.findPersonalTasks("u2").get(taskService.findPersonalTasks("u2").size() - 1);
		assertEquals("childTask", childTask.getActivityName());
		// The look-ahead crosses from the child back to the parent's next task.
		assertEquals("done", taskService.getNextTaskName(childTask.getId()));
		taskService.complete(childTask.getId(), "pass", "");
		assertEquals("done", tasks(pid).get(0).getActivityName());
		taskService.complete(tasks(pid).get(0).getId(), "pass", "");
		assertNull(executionService.findProcessInstanceById(pid));
	}

	@Test
	public void countersignWithoutSignersInABranchCancelsTheInstance() throws Exception {
		// Group R99 yields no signers, and the test expects the whole instance ended with no open
		// tasks, even though branch b had an assignee.
		String pid = startXml("forksign", "<start name='start'><transition to='split'/></start><fork name='split'><transition name='l' to='s'/>"
				+ "<transition name='r' to='b'/></fork><signtask name='s' candidateGroups='R99'><transition name='ok' to='m'/></signtask>"
				+ "<task name='b' assignee='u2'><transition to='m'/></task><join name='m'><transition to='end'/></join><end name='end'/>");
		assertNull(executionService.findProcessInstanceById(pid));
		assertTrue(tasks(pid).isEmpty());
	}

	@Test
	public void aSignalWithoutAWayForwardLeavesTheTaskOpen() throws Exception {
		// Task a's only transition is a rollback to itself.
		String pid = startXml("noexit", "<start name='start'><transition to='a'/></start><task name='a' assignee='u1'><transition name='back' to='a' type='rollback'/></task>");
		// The job row points at the instance by its database id, not by its string id.
		long dbid = ((ExecutionImpl) executionService.findProcessInstanceById(pid)).getDbid();
		// Inserts a timer job row straight through JDBC, with three retries and signal
		// no_outcome_specified, and then runs it through the management service; task a must stay
		// open.
		new JdbcTemplate((DataSource) context.getBean("dataSource")).update("insert into wf_job (type_, retries_, exclusive_, execution_, procinst_, signal_) values ('timer', 3, false, ?, ?, 'no_outcome_specified')", dbid, dbid);
		ManagementService managementService = WFUtil.getManagementService();
		managementService.executeJob(managementService.createJobQuery().processInstanceId(pid).uniqueResult().getId());
		assertEquals("a", tasks(pid).get(0).getActivityName());
	}

	@Test
	public void countersignNeedsTheVotesItsStrategyAsks() throws Exception {
		deploy("sign.wfdl.xml", "sign");
		String pid = start("sign");
		List<Task> signers = tasks(pid);
		assertEquals(3, signers.size());
		// One pass leaves two signers open.
		taskService.complete(signers.get(0).getId(), "pass", "");
		assertEquals(2, tasks(pid).size());
		// After a disagree vote one signer is left, still at the sign activity.
		taskService.complete(signers.get(1).getId(), "disagree", "");
		assertEquals(1, tasks(pid).size());
		assertEquals("sign", tasks(pid).get(0).getActivityName());
		// The third vote closes the countersign and opens the after task.
		taskService.complete(signers.get(2).getId(), "pass", "");
		List<Task> after = tasks(pid);
		assertEquals(1, after.size());
		assertEquals("after", after.get(0).getActivityName());
	}

	@Test
	public void customTaskCompletesWhenItsStrategyIsMetAndTheInstanceGoesOn() throws Exception {
		deploy("custom.wfdl.xml", "custom");
		String xml = new String(com.fenrivan.workflow.IOStream.getStreamBytes(getClass().getResourceAsStream("/custom.wfdl.xml")), "UTF-8");
		// custom1 is a copy of the custom definition whose all strategy is replaced by pass_number
		// with value 1.
		WFUtil.getRepositoryService().create().addResourceFromString("custom1.wfdl.xml", xml.replace("key=\"custom\"", "key=\"custom1\"")
				.replace("strategyType=\"all\"", "strategyType=\"pass_number\" strategyValue=\"1\"")).deploy();
		// Each key runs twice, so a second instance of the same definition must behave like the
		// first.
		for (String key : new String[] { "custom", "custom", "custom1", "custom1" }) {
			String pid = start(key);
			Task parent = tasks(pid).get(0);
			assertNull(taskService.getGroups(parent.getId()));
			List<Task> subTasks = taskService.getSubTasks(parent.getId());
			assertEquals(2, subTasks.size());
			taskService.complete(subTasks.get(0).getId(), "pass", "");
			// Under the all strategy, two tasks stay open after the first subtask, and the second
			// subtask must be completed before the flow moves on; under pass_number 1, one pass is
			// enough.
			if (key.equals("custom")) {
				assertEquals(2, tasks(pid).size());
				taskService.complete(subTasks.get(1).getId(), "pass", "");
			}
			List<Task> after = tasks(pid);
			assertEquals(names(after).toString(), 1, after.size());
			assertEquals("after", after.get(0).getActivityName());
			taskService.complete(after.get(0).getId(), "pass", "");
			assertNull(executionService.findProcessInstanceById(pid));
		}
	}
}
