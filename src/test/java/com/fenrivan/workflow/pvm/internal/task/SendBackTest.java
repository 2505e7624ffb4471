/*
 * Integration tests of task operations that move a leave instance backwards or sideways: rollback,
 * rollback to a named or default node, recall, skip and refuse. Further tests cover comments,
 * participating groups and task variables. runTo deploys a fresh key and starts an instance as u1.
 * It then takes and completes tasks until the named activity is current. next finds the current
 * task of a task's instance from its execution id.
 */
package com.fenrivan.workflow.pvm.internal.task;

import static org.junit.Assert.*;

import com.fenrivan.workflow.EngineTestCase;
import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.TaskService;
import com.fenrivan.workflow.api.history.HistoryComment;
import com.fenrivan.workflow.api.task.Task;

import java.util.List;

import org.junit.Test;

public class SendBackTest extends EngineTestCase {

	private TaskService taskService = WFUtil.getTaskService();

	/** 启动请假流程并办到给定的节点: apply(u1) → review(u2签收) → approve(u2) */
	private Task runTo(String key, String activityName) throws Exception {
		deploy("leave.wfdl.xml", key);
		String pid = WFUtil.getExecutionService().startProcessInstanceByKey(key, null, "u1", vars("appId", key)).getId();
		Task task = taskService.findTaskByProcessInstanceId(pid);
		// Each pass completes with outcome pass; the loop ends only when the named activity is
		// current.
		while (!activityName.equals(task.getActivityName())) {
			// A task with no assignee yet is taken as u2. An already assigned task is completed by
			// its assignee.
			taskService.takeComplete(task.getId(), "pass", "", null, null, task.getAssignee() != null ? task.getAssignee() : "u2");
			task = taskService.findTaskByProcessInstanceId(pid);
		}
		return task;
	}

	private Task next(Task task) {
		// The instance id is cut from the execution id, so this still works after the given task
		// itself has finished.
		return taskService.findTaskByProcessInstanceId(WF.getProcessInstanceId(task.getExecutionId()));
	}

	@Test
	public void rollbackReturnsToThePreviousTaskAndItsAssignee() throws Exception {
		Task approve = runTo("back1", "approve");
		// Before the rollback, the description of the rollback target is the review node's, 审核.
		assertEquals("审核", taskService.getNextTaskDescByType(approve.getId(), "rollback"));
		// Rollback returns to the previous task and its former assignee: u2 for review, then u1
		// for apply.
		taskService.rollback(approve.getId(), "退回", null);
		Task review = next(approve);
		assertEquals("review", review.getActivityName());
		assertEquals("u2", review.getAssignee());
		taskService.rollback(review.getId(), "再退回", null);
		Task apply = next(review);
		assertEquals("apply", apply.getActivityName());
		assertEquals("u1", apply.getAssignee());
	}

	@Test
	public void rollbackToANamedOrTheDefaultNode() throws Exception {
		Task approve = runTo("back2", "approve");
		// The target activity is named directly, and the apply task goes back to u1.
		taskService.rollbackToNode(approve.getId(), "退到申请", "apply");
		Task apply = next(approve);
		assertEquals("apply", apply.getActivityName());
		assertEquals("u1", apply.getAssignee());

		Task approveAgain = runTo("back3", "approve");
		// The default node here is apply. History records the approve task's outcome as rollback.
		taskService.rollbackToDefaultNode(approveAgain.getId(), "退到缺省节点");
		assertEquals("apply", next(approveAgain).getActivityName());
		assertEquals("rollback", WFUtil.getHistoryService().createHistoryTaskQuery().taskId(approveAgain.getId()).uniqueResult().getOutcome());
	}

	@Test
	public void recallOnlyByTheLastOperator() throws Exception {
		Task review = runTo("recall1", "review");
		// u3 never acted on the instance, so its recall is refused and review stays current. u1
		// completed apply last, so its recall moves the instance back to apply.
		assertFalse(taskService.recall(review.getId(), "u3"));
		assertEquals("review", next(review).getActivityName());
		assertTrue(taskService.recall(review.getId(), "u1"));
		Task apply = next(review);
		assertEquals("apply", apply.getActivityName());
		assertEquals("u1", apply.getAssignee());

		taskService.complete(apply.getId(), "pass", "");
		Task taken = next(apply);
		taskService.take(taken.getId(), "u2");
		// Once u2 has taken the review task, u1 can no longer recall it.
		assertFalse(taskService.recall(taken.getId(), "u1"));
	}

	@Test
	public void refuseEndsTheInstanceAndSkipMovesOn() throws Exception {
		Task review = runTo("refuse1", "review");
		String pid = WF.getProcessInstanceId(review.getExecutionId());
		// A skip by u2 moves the instance from review to approve.
		taskService.skip(review.getId(), "u2", null, null);
		Task approve = next(review);
		assertEquals("approve", approve.getActivityName());
		// Refuse ends the whole instance: it is no longer found among running instances, and its
		// history state is refused.
		taskService.refuse(approve.getId(), "否决", "u2");
		assertNull(WFUtil.getExecutionService().findProcessInstanceById(pid));
		assertEquals("refused", WFUtil.getHistoryService().createHistoryProcessInstanceQuery().processInstanceId(pid).uniqueResult().getState());
	}

	@Test
	public void commentsParticipationsAndVariables() throws Exception {
		Task review = runTo("extra1", "review");
		HistoryComment comment = taskService.addComment(review.getId(), "请补充材料");
		// The reply hangs under its comment, so the task still has one comment.
		taskService.addReplyComment(comment.getId(), "已补充");
		List<HistoryComment> comments = taskService.getComments(review.getId());
		assertEquals(1, comments.size());
		assertEquals("已补充", comments.get(0).getReplies().get(0).getMessage());
		// Deleting the comment also leaves no history details on the task.
		taskService.deleteComment(comment.getId());
		assertTrue(taskService.getComments(review.getId()).isEmpty());
		assertEquals(0, WFUtil.getHistoryService().createHistoryDetailQuery().taskId(review.getId()).count());

		// u1 sees review as a group task only while R01 is a candidate group, and stops seeing it
		// once R01 is removed.
		assertFalse(ids(taskService.findGroupTasks("u1")).contains(review.getId()));
		taskService.addParticipatingGroup(review.getId(), "R01", "candidate");
		assertTrue(taskService.getGroups(review.getId()).contains("R01"));
		assertTrue(ids(taskService.findGroupTasks("u1")).contains(review.getId()));
		taskService.removeParticipatingGroup(review.getId(), "R01", "candidate");
		assertFalse(ids(taskService.findGroupTasks("u1")).contains(review.getId()));

		taskService.setVariables(review.getId(), vars("amount", 300));
		// The value keeps its type: a boxed Integer 300 equals what was set.
		assertEquals(300, taskService.getVariable(review.getId(), "amount"));
		assertTrue(taskService.getVariableNames(review.getId()).contains("amount"));
	}

	private static List<String> ids(List<Task> tasks) {
		List<String> ids = new java.util.ArrayList<String>();
		for (Task task : tasks) {
			ids.add(task.getId());
		}
		return ids;
	}
}
