/*
 * Integration tests of history queries, proxy delegation and job handling. Each test works on the
 * leave process deployed under its own key. start deploys and starts an instance as u1, and task
 * returns the instance's current task. ids reduces task or history-task lists to ids for
 * membership checks. Results are checked by id or by key, because other tests write to the same
 * database.
 */
package com.fenrivan.workflow.pvm.internal.history;

import static org.junit.Assert.*;

import com.fenrivan.workflow.EngineTestCase;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.HistoryService;
import com.fenrivan.workflow.api.ManagementService;
import com.fenrivan.workflow.api.TaskService;
import com.fenrivan.workflow.api.history.HistoryProcessInstance;
import com.fenrivan.workflow.api.history.HistoryTask;
import com.fenrivan.workflow.api.job.Job;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.task.IWFProxy;
import com.fenrivan.workflow.pvm.internal.task.WFProxy;

import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class HistoryTest extends EngineTestCase {

	private HistoryService historyService = WFUtil.getHistoryService();
	private TaskService taskService = WFUtil.getTaskService();

	private String start(String key) throws Exception {
		deploy("leave.wfdl.xml", key);
		// Each instance's appId equals its key, which the groupByAppId history check below relies
		// on.
		return WFUtil.getExecutionService().startProcessInstanceByKey(key, null, "u1", vars("appId", key)).getId();
	}

	private Task task(String pid) {
		return taskService.findTaskByProcessInstanceId(pid);
	}

	@Test
	public void finishedInstanceIsInTheCreatorsAndAssigneesHistory() throws Exception {
		String pid = start("hist1");
		taskService.complete(task(pid).getId(), "pass", "");
		Task review = task(pid);
		// Once apply is completed, the review task is visible to u3 in branch B02. Narrowing by
		// execution, activity, null state and task id still gives exactly that task.
		assertTrue(ids(historyService.createCopyTaskQuery().query("u3", "B02").list()).contains(review.getId()));
		assertEquals(review.getId(), historyService.createCopyTaskQuery().query("u3", "B02").executionId(pid).activityName("review").state(null)
				.taskIds(review.getId()).uniqueResult().getId());
		// Filtering on an assignee who never held the task gives zero.
		assertEquals(0, historyService.createCopyTaskQuery().query("u3", "B02").executionId(pid).assignee("u9").count());
		String pid2 = start("hist1");
		taskService.complete(task(pid2).getId(), "pass", "");
		// Descending dbid_ puts the newest review task, from the second instance, first.
		assertEquals(task(pid2).getId(), historyService.createCopyTaskQuery().query("u3", "B02").orderDesc("dbid_").list().get(0).getId());
		// u2 takes and completes review, and the following task is completed too, which ends the
		// first instance.
		taskService.takeComplete(review.getId(), "pass", "", null, null, "u2");
		taskService.complete(task(pid).getId(), "pass", "");

		boolean found = false;
		for (HistoryProcessInstance instance : historyService.createHistoryProcessInstanceQuery().createdUser("u1").orderAsc("startTime").list()) {
			// found is OR-ed over all of u1's instances, so instances left by other tests do not
			// change the result.
			found |= instance.getProcessInstanceId().equals(pid) && "ended".equals(instance.getState());
		}
		assertTrue(found);
		// Tasks committed by u2, grouped by appId. Since appId equals the key, a "hist1" row shows
		// the completed review was recorded.
		List<HistoryTask> committed = historyService.createHistoryTaskQuery().assignee("u2").orderAsc("dbid_").groupByAppId().commited().list();
		boolean hasReview = false;
		for (HistoryTask task : committed) {
			hasReview |= "hist1".equals(task.getAppId());
		}
		assertTrue(hasReview);
		// Three activity instances, matching the three tasks apply, review and approve.
		assertEquals(3, historyService.createHistoryActivityInstanceQuery().processInstanceId(pid).count());
		assertTrue(historyService.getVariableNames(pid).contains("appId"));
	}

	@Test
	public void proxiesDelegateOnlyWhileEnabledAndInDate() throws Exception {
		String pid = start("hist2");
		String applyId = task(pid).getId();
		WFProxy proxy = new WFProxy();
		proxy.setUser("u1");
		proxy.setProxyUser("u2");
		// The window runs from one day before now to one day after (86400000 ms = 24 h), so the
		// proxy is in date.
		proxy.setStartTime(new Date(System.currentTimeMillis() - 86400000L));
		proxy.setEndTime(new Date(System.currentTimeMillis() + 86400000L));
		// Delegation covers only the listed process key.
		proxy.addProcess("hist2");
		String proxyId = WFUtil.getSystemService().saveProxy(proxy);
		// While the proxy is enabled and in date, u2 in B01 sees u1's apply task among its proxy
		// tasks.
		assertTrue(ids(taskService.findProxyTasks("u2", "B01")).contains(applyId));
		assertEquals(applyId, taskService.createProxyTaskQuery().candidate("u2", "B01").processInstanceId(pid).uniqueResult().getId());
		String laterId = task(WFUtil.getExecutionService().startProcessInstanceByKey("hist2", null, "u1", vars("appId", "hist2")).getId()).getId();
		// A task created after the proxy was saved is delegated too, and descending dbid_ returns
		// it first.
		assertEquals(laterId, taskService.createProxyTaskQuery().candidate("u2", "B01").orderDesc("dbid_").list().get(0).getId());
		assertEquals(proxyId, WFUtil.getSystemService().findProxy(proxyId).getId());
		assertEquals(1, WFUtil.getSystemService().listProxy("u2", IWFProxy.STATE_ENABLED).size());

		// The same proxy object is saved again with only its state changed. Disabled, it delegates
		// nothing.
		proxy.setState(IWFProxy.STATED_DISABLED);
		WFUtil.getSystemService().saveProxy(proxy);
		assertFalse(ids(taskService.findProxyTasks("u2", "B01")).contains(applyId));
		proxy.setState(IWFProxy.STATE_ENABLED);
		// Enabled again but with an end time one hour ago (3600000 ms), the proxy is out of date
		// and delegates nothing.
		proxy.setEndTime(new Date(System.currentTimeMillis() - 3600000L));
		WFUtil.getSystemService().saveProxy(proxy);
		assertFalse(ids(taskService.findProxyTasks("u2", "B01")).contains(applyId));
	}

	@Test
	public void jobsAreListedExecutedAndDeleted() throws Exception {
		String pid = start("hist3");
		// The numeric dbid is needed because the wf_job rows below refer to the instance by dbid,
		// not by its string id.
		long executionDbid = ((ExecutionImpl) WFUtil.getExecutionService().findProcessInstanceById(pid)).getDbid();
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) context.getBean("dataSource"));
		// Rows are inserted directly. The timer is bound to the execution with signal pass; the
		// message job is bound only to the process instance. Both get three retries.
		jdbc.update("insert into wf_job (type_, retries_, exclusive_, execution_, procinst_, signal_) values ('timer', 3, false, ?, ?, 'pass')", executionDbid, executionDbid);
		jdbc.update("insert into wf_job (type_, retries_, exclusive_, procinst_) values ('message', 3, false, ?)", executionDbid);
		ManagementService managementService = WFUtil.getManagementService();
		List<Job> timers = managementService.createJobQuery().timers().processInstanceId(pid).list();
		assertEquals(1, timers.size());
		// The timer filter finds one job, and without it both jobs of the instance are counted.
		assertEquals(2, managementService.createJobQuery().processInstanceId(pid).count());

		// Executing the timer signals pass on the execution, which moves the instance from apply
		// to review.
		managementService.executeJob(timers.get(0).getId());
		assertEquals("review", task(pid).getActivityName());
		Job message = managementService.createJobQuery().messages().processInstanceId(pid).uniqueResult();
		// deleteJob returns true the first time and false once the job is gone.
		assertTrue(managementService.deleteJob(Long.parseLong(message.getId())));
		assertFalse(managementService.deleteJob(Long.parseLong(message.getId())));
		// The executed timer is no longer listed either, so zero jobs remain.
		assertEquals(0, managementService.createJobQuery().processInstanceId(pid).count());
	}

	private static List<String> ids(List<?> tasks) {
		List<String> ids = new java.util.ArrayList<String>();
		for (Object task : tasks) {
			// Accepts lists of Task or HistoryTask. Any other element type throws
			// ClassCastException.
			ids.add(task instanceof Task ? ((Task) task).getId() : ((HistoryTask) task).getId());
		}
		return ids;
	}
}
