/*
 * Exercises the task and execution services end to end on leave-style definitions. Each test
 * deploys or builds a definition under its own key, starts an instance as u1 and drives it with
 * calls such as complete, take, suspend and end, checking the open task, the candidate lists and
 * the history rows after each step. The services are read once per test object from WFUtil. deploy
 * and vars come from EngineTestCase.
 */
package com.fenrivan.workflow.pvm.internal.task;

import static org.junit.Assert.*;

import com.fenrivan.workflow.EngineTestCase;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.ExecutionService;
import com.fenrivan.workflow.api.ProcessInstance;
import com.fenrivan.workflow.api.TaskService;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.history.HistoryProcessInstance;
import com.fenrivan.workflow.api.history.HistoryTask;
import com.fenrivan.workflow.api.task.Task;

import java.util.List;

import org.junit.Test;

public class TaskLifecycleTest extends EngineTestCase {

	private ExecutionService executionService = WFUtil.getExecutionService();
	private TaskService taskService = WFUtil.getTaskService();

	/**
	 * Returns the task that the service gives for an instance; the tests call it only between
	 * steps of a single-path flow, so that task is the current one.
	 */
	private Task onlyTask(String processInstanceId) {
		return taskService.findTaskByProcessInstanceId(processInstanceId);
	}

	@Test
	public void taskGoesFromStartThroughGroupAndNextUserToEnd() throws Exception {
		deploy("leave.wfdl.xml", "life1");
		// A null business key lets the engine build the id; the test later strips "life1." from
		// it, so the id is the key, a dot and a generated part.
		ProcessInstance instance = executionService.startProcessInstanceByKey("life1", null, "u1", vars("appId", "L1"));
		String pid = instance.getId();
		Task apply = onlyTask(pid);
		assertEquals("apply", apply.getActivityName());
		assertEquals("u1", apply.getAssignee());
		// The starter becomes the assignee of the first task, so it appears in u1's personal list.
		assertTrue(containsTask(taskService.findPersonalTasks("u1"), apply));

		taskService.complete(apply.getId(), "pass", "提交");
		Task review = onlyTask(pid);
		assertEquals("review", review.getActivityName());
		// The review task has no assignee and goes to group candidates instead: u2 sees it, u1
		// does not, and u3 in branch B02 does not.
		assertNull(review.getAssignee());
		assertTrue(containsTask(taskService.findGroupTasks("u2"), review));
		assertFalse(containsTask(taskService.findGroupTasks("u1"), review));
		assertFalse(containsTask(taskService.findGroupTasks("u3", "B02"), review));

		taskService.take(review.getId(), "u2");
		assertEquals("u2", taskService.getTask(review.getId()).getAssignee());
		// Once u2 has taken the task, a take by another user must throw with a message containing
		// "signed".
		try {
			taskService.take(review.getId(), "u3");
			fail();
		} catch (WorkflowException e) {
			assertTrue(e.getMessage().contains("signed"));
		}
		// The asserts below show what these arguments do: "u3" becomes the next task's assignee
		// and "u2" is recorded as its last operator.
		taskService.complete(review.getId(), "pass", "同意", null, "u3", "u2");
		Task approve = onlyTask(pid);
		assertEquals("approve", approve.getActivityName());
		assertEquals("u3", approve.getAssignee());
		assertEquals("u2", approve.getLastOperator());

		taskService.complete(approve.getId(), "pass", "同意");
		// The ended instance leaves the running tables, so only the history query finds it.
		assertNull(executionService.findProcessInstanceById(pid));
		HistoryProcessInstance history = WFUtil.getHistoryService().createHistoryProcessInstanceQuery().processInstanceId(pid).uniqueResult();
		assertEquals("ended", history.getState());
		assertEquals("end", history.getEndActivityName());
		// History keeps the transitions taken as one comma-separated string in order.
		assertEquals("t1,t2,t3,t5", history.getTransitions());
		// This key makes a new instance whose id begins with the old one, for example life1.7 and
		// life1.70, so the count of three below checks that the history task query matches the
		// execution id exactly and not by prefix.
		executionService.startProcessInstanceByKey("life1", pid.substring("life1.".length()) + "0", "u1", vars("appId", "L1b"));
		// Ordering by dbid_ gives creation order: apply, review, approve.
		List<HistoryTask> tasks = WFUtil.getHistoryService().createHistoryTaskQuery().executionId(pid).orderAsc("dbid_").list();
		assertEquals(3, tasks.size());
		assertEquals("u1", tasks.get(0).getAssignee());
		assertEquals("u2", tasks.get(1).getAssignee());
		assertEquals("u3", tasks.get(2).getAssignee());
		assertEquals("completed", tasks.get(2).getState());
	}

	@Test
	public void refusedStartsAndCompletions() throws Exception {
		// Reads the leave definition from the classpath and redeploys it under a new key, with an
		// amount variable declared before the start element.
		String xml = new String(com.fenrivan.workflow.IOStream.getStreamBytes(getClass().getResourceAsStream("/leave.wfdl.xml")), "UTF-8");
		WFUtil.getRepositoryService().create().addResourceFromString("life2.wfdl.xml",
				xml.replace("key=\"leave\"", "key=\"life2\"").replace("<start ", "<variable name=\"amount\" description=\"金额\"/><start ")).deploy();
		// Starting without the declared variable must fail with a message naming it.
		try {
			executionService.startProcessInstanceByKey("life2", null, "u1", vars("appId", "L2"));
			fail();
		} catch (WorkflowException e) {
			assertTrue(e.getMessage().contains("amount"));
		}
		try {
			executionService.startProcessInstanceByKey("nosuchkey", null, "u1", vars());
			fail();
		} catch (WorkflowException e) {
			assertTrue(e.getMessage().contains("nosuchkey"));
		}
		String pid = executionService.startProcessInstanceByKey("life2", "K2", "u1", vars("appId", "L2", "amount", 10)).getId();
		assertEquals("life2.K2", pid);
		Task apply = onlyTask(pid);
		// A suspended task refuses completion, and the exception message is the message key
		// itself.
		taskService.suspend(apply.getId());
		try {
			taskService.complete(apply.getId(), "pass", "");
			fail();
		} catch (WorkflowException e) {
			assertEquals("com.fenrivan.workflow.task.suspended", e.getMessage());
		}
		taskService.resume(apply.getId());
		taskService.complete(apply.getId(), "pass", "");
		// Completing the same id a second time does not throw; the call returns the state string
		// active_root.
		assertEquals("active_root", taskService.complete(apply.getId(), "pass", ""));
	}

	@Test
	public void instancesAreFoundSuspendedCancelledAndDeleted() throws Exception {
		deploy("leave.wfdl.xml", "life3");
		String pid = executionService.startProcessInstanceByKey("life3", null, "u1", true, vars("appId", "L3")).getId();
		// The instance can be found through its appId variable value.
		assertEquals(pid, executionService.findExecutionByAppId("L3").getId());
		assertEquals(pid, executionService.findProcessInstanceIdByAppId("L3"));
		Task apply = onlyTask(pid);
		assertEquals(pid, executionService.findExecutionByTaskId(apply.getId()).getId());
		// The definition id is the key followed by -1 for this first deployment of the key.
		assertEquals(1, executionService.createProcessInstanceQuery().processDefinitionId("life3-1").count());

		executionService.suspend(pid);
		assertEquals(1, executionService.createProcessInstanceQuery().processDefinitionId("life3-1").suspended().count());
		// Suspending the instance also marks its open task as suspended.
		assertEquals("suspended", ((TaskImpl) taskService.getTask(apply.getId())).getState());
		executionService.resume(pid);
		assertEquals("active_root", executionService.findProcessInstanceById(pid).getState());

		// Ending with "cancel" removes the running instance and its task, but the query helpers
		// still read the stored state and definition id.
		executionService.end(pid, "cancel");
		assertNull(executionService.findProcessInstanceById(pid));
		assertNull(taskService.getTask(apply.getId()));
		assertEquals("cancel", executionService.getProcessInstanceFromQuery(pid).get("STATE_"));
		assertEquals("life3-1", executionService.getProcDefIdFromQuery(pid));

		// A cascading delete also removes the history rows of the instance and of its tasks.
		executionService.deleteCascade(pid);
		assertEquals(0, WFUtil.getHistoryService().createHistoryProcessInstanceQuery().processInstanceId(pid).count());
		assertEquals(0, WFUtil.getHistoryService().createHistoryTaskQuery().executionId(pid).count());
	}

	@Test
	public void combinedToDoList() throws Exception {
		deploy("leave.wfdl.xml", "life4");
		String pid = executionService.startProcessInstanceByKey("life4", null, "u1", vars("appId", "L4")).getId();
		Task apply = onlyTask(pid);
		// findAllTasks joins a user's personal and group tasks for a branch, so u1 sees the task
		// assigned to u1 and u2 does not.
		assertTrue(containsTask(taskService.findAllTasks("u1", "B01"), apply));
		assertFalse(containsTask(taskService.findAllTasks("u2", "B01"), apply));
		assertEquals(apply.getId(), taskService.createCustomQuery().candidate("u1", "B01").executionId("").processInstanceId(pid).uniqueResult().getId());
		// Takes and completes in one call, naming u3 as next assignee and u1 as operator; the cast
		// picks the overload with a variable map.
		taskService.takeComplete(apply.getId(), "pass", "提交", null, "u3", "u1", (java.util.Map<String, Object>) null);
		assertEquals("u3", onlyTask(pid).getAssignee());
		assertEquals("pass", WFUtil.getHistoryService().createHistoryTaskQuery().taskId(apply.getId()).uniqueResult().getResult());
		// The back result sends the flow to the apply activity again.
		taskService.takeComplete(onlyTask(pid).getId(), "back", "发回", "back", null, "u3");
		Task again = onlyTask(pid); // 发回后 apply 无人签收, 候选人可取
		// After the release, adding u2 as a candidate puts the task in u2's candidate query.
		taskService.untake(again.getId());
		taskService.addParticipatingUser(again.getId(), "u2", "candidate");
		assertTrue(containsTask(taskService.createCustomQuery().candidate("u2").list(), again));
	}

	@Test
	public void subTasksGoWithTheirParent() throws Exception {
		deploy("leave.wfdl.xml", "life5");
		String pid = executionService.startProcessInstanceByKey("life5", null, "u1", vars("appId", "L5")).getId();
		String apply = onlyTask(pid).getId();
		// A task created outside any process instance, used as the second parent.
		Task loose = taskService.newTask();
		String looseId = taskService.save(loose);
		String[] subIds = new String[2];
		String[] parents = { apply, looseId };
		// Hangs one subtask under the process task and one under the loose task, each assigned u9.
		for (int i = 0; i < 2; i++) {
			TaskImpl sub = (TaskImpl) taskService.newTask(parents[i]);
			sub.setAssignee("u9");
			subIds[i] = taskService.save(sub);
			assertEquals(subIds[i], taskService.getSubTasks(parents[i]).get(0).getId());
		}
		// Completing one parent and cascade-deleting the other must remove both subtasks, which
		// leaves u9's lists empty.
		taskService.complete(apply, "pass", "");
		taskService.deleteCascade(looseId);
		for (String subId : subIds) {
			assertNull(taskService.getTask(subId));
		}
		assertTrue(taskService.findPersonalTasks("u9").isEmpty());
		assertTrue(taskService.findAllTasks("u9", "B01").isEmpty());
		assertEquals("review", onlyTask(pid).getActivityName());
	}

	/**
	 * Matches by id, so a task counts as present whenever the list holds any object with the same
	 * id.
	 */
	private static boolean containsTask(List<Task> tasks, Task task) {
		for (Task t : tasks) {
			if (t.getId().equals(task.getId())) {
				return true;
			}
		}
		return false;
	}
}
