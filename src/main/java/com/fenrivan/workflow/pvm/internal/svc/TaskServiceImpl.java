/*
 * Turns each TaskService call into a command object and runs it through the commandService
 * inherited from AbstractServiceImpl; the class keeps no state of its own. Actions that also take
 * a variables map put a SetTaskVariablesCmd ahead of the action command in a CompositeCmd, so both
 * are submitted in one execute call with the variable command added first. Lookup helpers first
 * get a query object from a creation command and give it the same command service. They then chain
 * filters, paging and ordering before calling list or uniqueResult. Overloads differ mainly in
 * which constructor arguments they forward, and they pass null for the slots they omit.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import com.fenrivan.workflow.api.TaskQuery;
import com.fenrivan.workflow.api.TaskService;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.history.HistoryComment;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.api.task.Participation;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.cmd.AddParticipationCmd;
import com.fenrivan.workflow.pvm.internal.cmd.AddReplyCommentCmd;
import com.fenrivan.workflow.pvm.internal.cmd.AddTaskCommentCmd;
import com.fenrivan.workflow.pvm.internal.cmd.AssignTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CompleteByNextUserCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CompleteTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CompositeCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CreateCustomTaskQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CreateProxyTaskQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CreateTaskQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.DeleteCommentCmd;
import com.fenrivan.workflow.pvm.internal.cmd.DeleteTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetBackTransitionsCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetDefaultApproveIdeasCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetLastTaskOperatorCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetNextNodeTypeCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetNextTaskDefinitionCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetNextTaskDescByTypeCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetNextTaskDescCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetNextTaskExecutorCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetNextTaskNameCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetOutcomes;
import com.fenrivan.workflow.pvm.internal.cmd.GetParticipantsCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetSubTasksCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetTaskCommentsCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetTaskDefinitionCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetTaskGroupsCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetTaskUrlCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetTaskVariableNamesCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetTaskVariablesCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetTransitionByNameCommand;
import com.fenrivan.workflow.pvm.internal.cmd.GetTransitionsCommand;
import com.fenrivan.workflow.pvm.internal.cmd.NewTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.RecallTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.RefuseTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.RemoveParticipantCmd;
import com.fenrivan.workflow.pvm.internal.cmd.ResumeTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.RollbackTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.RollbackToDefaultNodeTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.RollbackToNodeTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.SaveTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.SaveToEditTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.SetTaskVariablesCmd;
import com.fenrivan.workflow.pvm.internal.cmd.SkipTaskCommand;
import com.fenrivan.workflow.pvm.internal.cmd.SuspendTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.TakeCompleteByNextUserCmd;
import com.fenrivan.workflow.pvm.internal.cmd.TakeTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.UnTakeTaskCmd;
import com.fenrivan.workflow.pvm.internal.cmd.ViewTaskCmd;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.query.CustomTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProxyTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.TaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.task.IApproveIdea;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works only by delegation: every method builds a fresh command for each call, so calls share
 * nothing but the inherited command service.
 */
public class TaskServiceImpl extends AbstractServiceImpl implements TaskService {
	@Override
	public Task newTask() {
		// A null parent id asks NewTaskCmd for a top-level task; newTask(String) further down
		// passes a real parent id to the same command to create a subtask.
		return commandService.execute(new NewTaskCmd(null));
	}

	@Override
	public Task getTask(String taskId) {
		return commandService.execute(new GetTaskCmd(taskId));
	}

	@Override
	public String save(Task task) {
		// The cast requires callers to pass a TaskImpl, such as one from newTask or getTask; any
		// other Task implementation fails here with ClassCastException before the command runs.
		return commandService.execute(new SaveTaskCmd((TaskImpl) task));
	}

	@Override
	public String save(String taskId, String result, String approveIdea, String operator) {
		// Unlike save(Task), this overload saves a result, idea and operator against an existing
		// task id through SaveToEditTaskCmd instead of persisting a task object.
		return commandService.execute(new SaveToEditTaskCmd(taskId, result, approveIdea, operator));
	}

	@Override
	public void delete(String taskId) {
		commandService.execute(new DeleteTaskCmd(taskId));
	}

	@Override
	public void delete(String taskId, String reason) {
		// Same command as delete(String), with a reason string passed through; deleteCascade below
		// uses the constructor that takes a boolean instead.
		commandService.execute(new DeleteTaskCmd(taskId, reason));
	}

	@Override
	public void deleteCascade(String taskId) {
		// The true flag selects the cascading form of DeleteTaskCmd; the plain delete overloads
		// never set it.
		commandService.execute(new DeleteTaskCmd(taskId, true));
	}

	@Override
	public String complete(String taskId, String result, String idea) {
		// Shortest completion path: CompleteTaskCmd gets no transition, no operator and no
		// variables.
		return commandService.execute(new CompleteTaskCmd(taskId, result, idea));
	}

	@Override
	public String complete(String taskId, String result, String idea, String operator, Map<String, ?> variables) {

		// A null map takes the single-command path at the end; an empty but non-null map still
		// goes through the composite path.
		if (variables != null) {
			SetTaskVariablesCmd setTaskVariablesCmd = new SetTaskVariablesCmd(taskId);
			setTaskVariablesCmd.setVariables(variables);

			// 使用CompositeCmd调用;
			CompositeCmd compositeCmd = new CompositeCmd();
			// The variable command is added before the completion command, so the variables are
			// queued ahead of the completion in the same execute call.
			compositeCmd.addCommand(setTaskVariablesCmd);
			// The null fourth argument is the transition slot (compare the five-argument call in
			// complete(..., nextTransitionName, operator)), so this overload leaves the outgoing
			// transition unspecified.
			compositeCmd.addCommand(new CompleteTaskCmd(taskId, result, idea, null, operator));

			// The composite's result comes back untyped and is cast to the String that callers of
			// complete expect.
			return (String) commandService.execute(compositeCmd);
		}

		return commandService.execute(new CompleteTaskCmd(taskId, result, idea, null, operator));
	}

	@Override
	public String complete(String taskId, String result, String approveIdea, String nextTransitionName, String nextUsers, String operator) {
		// Uses CompleteByNextUserCmd so the caller can name the transition and the next assignees;
		// nextUsers is forwarded as one string and is not parsed here.
		return commandService.execute(new CompleteByNextUserCmd(taskId, result, approveIdea, nextTransitionName, nextUsers, operator));
	}

	@Override
	public String complete(String taskId, String result, String approveIdea, String nextTransitionName, String nextUsers, String operator, String nextBranch) {
		// Same as the previous overload, plus nextBranch as the last constructor argument.
		return commandService.execute(new CompleteByNextUserCmd(taskId, result, approveIdea, nextTransitionName, nextUsers, operator, nextBranch));
	}

	@Override
	public String complete(String taskId, String result, String idea, String transition, String nextUser, String operator, Map<String, Object> variables) {
		// The var_type entry decides how the map is applied. When it is missing, empty or equal to
		// app, the whole map, var_type included, goes to CompleteByNextUserCmd. Any other value,
		// for example var_type=other with a=1, strips var_type and stores only {a=1} through
		// SetTaskVariablesCmd before the task is completed.
		if (variables != null) {
			String varType = (String) variables.get("var_type");
			if (StringUtil.isEmpty(varType) || "app".equals(varType)) {
				return commandService.execute(new CompleteByNextUserCmd(taskId, result, idea, transition, nextUser, operator, variables));
			} else {
				// The entry is removed from the caller's own map, so the caller no longer sees
				// var_type afterwards; removing it before setVariables keeps it from being stored
				// as a task variable.
				variables.remove("var_type");
				SetTaskVariablesCmd setTaskVariablesCmd = new SetTaskVariablesCmd(taskId);
				setTaskVariablesCmd.setVariables(variables);

				// 使用CompositeCmd调用;
				CompositeCmd compositeCmd = new CompositeCmd();
				compositeCmd.addCommand(setTaskVariablesCmd);
				// This CompleteByNextUserCmd gets no map, because the variables were already given
				// to the SetTaskVariablesCmd queued ahead of it.
				compositeCmd.addCommand(new CompleteByNextUserCmd(taskId, result, idea, transition, nextUser, operator));

				return (String) commandService.execute(compositeCmd);
			}
		}

		// Reached only when variables is null: completes with transition and next user only, with
		// no variable command.
		return commandService.execute(new CompleteByNextUserCmd(taskId, result, idea, transition, nextUser, operator));
	}

	@Override
	public String complete(String taskId, String result, String idea, String nextTransitionName, String operator) {
		// Five-argument CompleteTaskCmd with the transition name in the fourth slot; the
		// map-taking overload below uses the same call.
		return commandService.execute(new CompleteTaskCmd(taskId, result, idea, nextTransitionName, operator));
	}

	@Override
	public String complete(String taskId, String result, String idea, String transition, String operator, Map<String, ?> variables) {

		// Same pattern as complete(..., operator, variables), but an explicit transition name goes
		// to CompleteTaskCmd.
		if (variables != null) {
			SetTaskVariablesCmd setTaskVariablesCmd = new SetTaskVariablesCmd(taskId);
			setTaskVariablesCmd.setVariables(variables);

			// 使用CompositeCmd调用;
			CompositeCmd compositeCmd = new CompositeCmd();
			compositeCmd.addCommand(setTaskVariablesCmd);
			compositeCmd.addCommand(new CompleteTaskCmd(taskId, result, idea, transition, operator));

			return (String) commandService.execute(compositeCmd);
		}

		return commandService.execute(new CompleteTaskCmd(taskId, result, idea, transition, operator));
	}

	@Override
	public String takeComplete(String taskId, String result, String approveIdea, String nextTransitionName, String nextUsers, String operator) {
		// The takeComplete overloads match the complete overloads above one for one, using
		// TakeCompleteByNextUserCmd in place of CompleteByNextUserCmd.
		return commandService.execute(new TakeCompleteByNextUserCmd(taskId, result, approveIdea, nextTransitionName, nextUsers, operator));
	}

	@Override
	public String takeComplete(String taskId, String result, String approveIdea, String nextTransitionName, String nextUsers, String operator, String nextBranch) {
		return commandService.execute(new TakeCompleteByNextUserCmd(taskId, result, approveIdea, nextTransitionName, nextUsers, operator,
				nextBranch));
	}

	@Override
	public String takeComplete(String taskId, String result, String idea, String transition, String nextUser, String operator, Map<String, Object> variables) {
		if (variables != null) {
			String varType = (String) variables.get("var_type");
			// Same var_type rule as in complete. An absent, empty or app value sends the untouched
			// map straight to the command. Any other value is removed from the map, and the rest
			// is stored first through a composite.
			if (StringUtil.isEmpty(varType) || "app".equals(varType)) {
				return commandService.execute(new TakeCompleteByNextUserCmd(taskId, result, idea, transition, nextUser, operator, variables));
			} else {
				variables.remove("var_type");
				SetTaskVariablesCmd setTaskVariablesCmd = new SetTaskVariablesCmd(taskId);
				setTaskVariablesCmd.setVariables(variables);

				// 使用CompositeCmd调用;
				CompositeCmd compositeCmd = new CompositeCmd();
				compositeCmd.addCommand(setTaskVariablesCmd);
				compositeCmd.addCommand(new TakeCompleteByNextUserCmd(taskId, result, idea, transition, nextUser, operator));

				return (String) commandService.execute(compositeCmd);
			}
		}

		// Reached only when variables is null.
		return commandService.execute(new TakeCompleteByNextUserCmd(taskId, result, idea, transition, nextUser, operator));
	}

	@Override
	public String skip(String taskId, String operator, String transition, String nextAssignee) {
		// Arguments are forwarded in the order taskId, operator, transition, nextAssignee, so
		// operator comes second here, unlike the complete overloads.
		return commandService.execute(new SkipTaskCommand(taskId, operator, transition, nextAssignee));
	}

	@Override
	public void refuse(String taskId, String idea, String operator) {
		// Refusal takes no result string, only the idea and the operator.
		commandService.execute(new RefuseTaskCmd(taskId, idea, operator));
	}

	@Override
	public void refuse(String taskId, String idea, String operator, Map<String, ?> variables) {

		// As with complete, a non-null map is stored by a SetTaskVariablesCmd queued ahead of
		// RefuseTaskCmd in one composite; nothing is returned on either path.
		if (variables != null) {
			SetTaskVariablesCmd setTaskVariablesCmd = new SetTaskVariablesCmd(taskId);
			setTaskVariablesCmd.setVariables(variables);

			// 使用CompositeCmd调用;
			CompositeCmd compositeCmd = new CompositeCmd();
			compositeCmd.addCommand(setTaskVariablesCmd);
			compositeCmd.addCommand(new RefuseTaskCmd(taskId, idea, operator));

			commandService.execute(compositeCmd);
		} else {
			commandService.execute(new RefuseTaskCmd(taskId, idea, operator));
		}
	}

	@Override
	public void rollback(String taskId, String approveIdea, String rollbackToTransition) {
		// Three-argument RollbackTaskCmd with no result and no operator; the overloads below add
		// them one at a time.
		commandService.execute(new RollbackTaskCmd(taskId, approveIdea, rollbackToTransition));
	}

	/**
	 * 驳回任务
	 *
	 * @param taskId                 任务id
	 * @param result                 结果
	 * @param approveIdea            审批意见
	 * @param rollbackToTransition   驳回所走的转移名称
	 */
	@Override
	public void rollback(String taskId, String result, String approveIdea, String rollbackToTransition) {
		commandService.execute(new RollbackTaskCmd(taskId, result, approveIdea, rollbackToTransition));
	}

	@Override
	public void rollback(String taskId, String result, String approveIdea, String rollbackToTransition, String operator) {
		commandService.execute(new RollbackTaskCmd(taskId, result, approveIdea, rollbackToTransition, operator));
	}

	@Override
	public void rollback(String taskId, String approveIdea, String rollbackToTransition, Map<String, ?> variables) {

		// When variables are given, they are queued ahead of the rollback in a CompositeCmd, as in
		// the complete and refuse overloads.
		if (variables != null) {
			SetTaskVariablesCmd setTaskVariablesCmd = new SetTaskVariablesCmd(taskId);
			setTaskVariablesCmd.setVariables(variables);

			CompositeCmd compositeCmd = new CompositeCmd();
			compositeCmd.addCommand(setTaskVariablesCmd);
			compositeCmd.addCommand(new RollbackTaskCmd(taskId, approveIdea, rollbackToTransition));
			commandService.execute(compositeCmd);
		} else {
			commandService.execute(new RollbackTaskCmd(taskId, approveIdea, rollbackToTransition));
		}
	}

	/**
	 * Same as the method above, but also forwards a result string to RollbackTaskCmd; variable
	 * handling is identical.
	 */
	public void rollback(String taskId, String result, String approveIdea, String rollbackToTransition, Map<String, ?> variables) {

		if (variables != null) {
			SetTaskVariablesCmd setTaskVariablesCmd = new SetTaskVariablesCmd(taskId);
			setTaskVariablesCmd.setVariables(variables);

			CompositeCmd compositeCmd = new CompositeCmd();
			compositeCmd.addCommand(setTaskVariablesCmd);
			compositeCmd.addCommand(new RollbackTaskCmd(taskId, result, approveIdea, rollbackToTransition));
			commandService.execute(compositeCmd);
		} else {
			commandService.execute(new RollbackTaskCmd(taskId, result, approveIdea, rollbackToTransition));
		}
	}

	@Override
	public void rollbackToNode(String taskId, String approveIdea, String rollbackToNode) {
		// rollbackToNode names a target node instead of a transition and uses
		// RollbackToNodeTaskCmd; the next two overloads add the result and then the operator.
		commandService.execute(new RollbackToNodeTaskCmd(taskId, approveIdea, rollbackToNode));
	}

	@Override
	public void rollbackToNode(String taskId, String result, String approveIdea, String rollbackToNode) {
		commandService.execute(new RollbackToNodeTaskCmd(taskId, result, approveIdea, rollbackToNode));
	}

	@Override
	public void rollbackToNode(String taskId, String result, String approveIdea, String rollbackToNode, String operator) {
		commandService.execute(new RollbackToNodeTaskCmd(taskId, result, approveIdea, rollbackToNode, operator));
	}

	@Override
	public void rollbackToDefaultNode(String taskId, String approveIdea) {
		// Takes no target: RollbackToDefaultNodeTaskCmd gets only the task id and idea, and the
		// later overloads add the result and the operator.
		commandService.execute(new RollbackToDefaultNodeTaskCmd(taskId, approveIdea));
	}

	@Override
	public void rollbackToDefaultNode(String taskId, String result, String approveIdea) {
		commandService.execute(new RollbackToDefaultNodeTaskCmd(taskId, result, approveIdea));
	}

	@Override
	public void rollbackToDefaultNode(String taskId, String result, String approveIdea, String operator) {
		commandService.execute(new RollbackToDefaultNodeTaskCmd(taskId, result, approveIdea, operator));
	}

	@Override
	public void addParticipatingUser(String taskId, String userId, String participation) {
		// AddParticipationCmd has both a user slot and a group slot. This overload fills the user
		// slot and leaves the group slot null, and addParticipatingGroup does the reverse; the
		// second argument is null in both.
		commandService.execute(new AddParticipationCmd(taskId, null, userId, null, participation));
	}

	@Override
	public void addParticipatingGroup(String taskId, String groupId, String participation) {
		commandService.execute(new AddParticipationCmd(taskId, null, null, groupId, participation));
	}

	@Override
	public List<Participation> getParticipations(String taskId) {
		// The second argument to GetParticipantsCmd is left null, as is the matching slot of
		// GetTaskGroupsCmd below.
		return commandService.execute(new GetParticipantsCmd(taskId, null));
	}

	@Override
	public List<String> getGroups(String taskId) {
		return commandService.execute(new GetTaskGroupsCmd(taskId, null));
	}

	@Override
	public void removeParticipatingUser(String taskId, String userId, String participation) {
		// Mirrors addParticipatingUser, with the user slot filled, the group slot null and the
		// participation string forwarded.
		commandService.execute(new RemoveParticipantCmd(taskId, null, userId, null, participation));
	}

	@Override
	public void removeParticipatingGroup(String taskId, String groupId, String participation) {
		commandService.execute(new RemoveParticipantCmd(taskId, null, null, groupId, participation));
	}

	/**
	 * 根据流程实例Id获取Task
	 */
	@Override
	public Task findTaskByProcessInstanceId(String processInstanceId) {
		// Null and empty ids are rejected up front with WorkflowException, so no query is built
		// for them.
		if (StringUtil.isEmpty(processInstanceId)) {
			throw new WorkflowException("参数【流程实例ID】为空.");
		}
		// uniqueResult expects at most one matching task; findTasksByProcessInstanceId below is
		// the list form for instances with several tasks.
		return createQuery().processInstanceId(processInstanceId).uniqueResult();
	}

	@Override
	public Task findTaskByProcessInstanceId(String processInstanceId, String userId) {
		if (StringUtil.isEmpty(processInstanceId)) {
			throw new WorkflowException("参数【流程实例ID】为空.");
		}
		// Adds the assignee filter and turns on findByUserId, which narrows the unique lookup to
		// the given user within the instance.
		return createQuery().processInstanceId(processInstanceId).assignee(userId).findByUserId(true).uniqueResult();
	}

	/**
	 * 一个流程实例可能存在多个任务
	 */
	@Override
	public List<Task> findTasksByProcessInstanceId(String processInstanceId) {
		if (StringUtil.isEmpty(processInstanceId)) {
			throw new WorkflowException("参数【流程实例ID】为空.");
		}
		// Only this list form sets hasSignTask(true); the unique-result lookups above leave it
		// unset.
		return createQuery().processInstanceId(processInstanceId).hasSignTask(true).list();
	}

	@Override
	public List<Task> findPersonalTasks(String userId) {
		// Oldest tasks first, by ascending createTime, with no paging.
		return createQuery().assignee(userId).orderAsc("createTime").list();
	}

	@Override
	public List<Task> findPersonalTasks(String userId, int firstResult, int maxResults) {
		// firstResult and maxResults go straight to page; for example, 20 and 10 ask for the third
		// page of ten tasks in createTime order.
		return createQuery().assignee(userId).page(firstResult, maxResults).orderAsc("createTime").list();
	}

	@Override
	public List<Task> findGroupTasks(String userId) {
		// Filters on candidate instead of assignee, unlike findPersonalTasks.
		return createQuery().candidate(userId).orderAsc("createTime").list();
	}

	@Override
	public List<Task> findGroupTasks(String userId, int firstResult, int maxResults) {
		return createQuery().candidate(userId).page(firstResult, maxResults).orderAsc("createTime").list();
	}

	@Override
	public List<Task> findGroupTasks(String userId, String branchId) {
		// Only null or a zero-length string counts as no branch; a blank such as a single space is
		// used as a branch id in the two-argument candidate filter.
		if (branchId == null || branchId.length() == 0) {
			return findGroupTasks(userId);
		} else {
			return createQuery().candidate(userId, branchId).orderAsc("createTime").list();
		}
	}

	public List<Task> findGroupTasks(String userId, String branchId, int firstResult, int maxResults) {
		// Same fallback rule as above, with the paging values carried into the unbranched
		// overload.
		if (branchId == null || branchId.length() == 0) {
			return findGroupTasks(userId, firstResult, maxResults);
		} else {
			return createQuery().candidate(userId, branchId).page(firstResult, maxResults).orderAsc("createTime").list();
		}
	}

	@Override
	public List<Task> findAllTasks(String userId, String branchId) {
		// Uses the custom query type and applies no ordering or paging, unlike the group-task
		// lookups.
		return createCustomQuery().candidate(userId, branchId).list();
	}

	@Override
	public List<Task> findProxyTasks(String userId, String branchId) {
		// Same shape as findAllTasks, but over the proxy query type.
		return createProxyTaskQuery().candidate(userId, branchId).list();
	}

	@Override
	public TaskQuery createQuery() {
		// A command produces the query object, which is then given the command service before
		// being returned. The find helpers here call list or uniqueResult on it after this execute
		// call has already returned.
		TaskQueryImpl query = commandService.execute(new CreateTaskQueryCmd());
		query.setCommandService(commandService);
		return query;
	}

	@Override
	public CustomTaskQueryImpl createCustomQuery() {
		// Same two-step setup as createQuery, for the custom query type used by findAllTasks.
		CustomTaskQueryImpl query = commandService.execute(new CreateCustomTaskQueryCmd());
		query.setCommandService(commandService);
		return query;
	}

	@Override
	public ProxyTaskQueryImpl createProxyTaskQuery() {
		ProxyTaskQueryImpl query = commandService.execute(new CreateProxyTaskQueryCmd());
		query.setCommandService(commandService);
		return query;
	}

	@Override
	public List<Task> getSubTasks(String taskId) {
		// Returns the subtasks made by newTask(parentTaskId) below.
		return commandService.execute(new GetSubTasksCmd(taskId));
	}

	@Override
	public Task newTask(String parentTaskId) {
		return commandService.execute(new NewTaskCmd(parentTaskId));
	}

	@Override
	public HistoryComment addComment(String taskId, String message) {
		// Attaches a comment to a task id; addReplyComment below attaches to an existing comment
		// id instead.
		return commandService.execute(new AddTaskCommentCmd(taskId, message));
	}

	@Override
	public List<HistoryComment> getComments(String taskId) {
		return commandService.execute(new GetTaskCommentsCmd(taskId));
	}

	@Override
	public void deleteComment(String commentId) {
		commandService.execute(new DeleteCommentCmd(commentId));
	}

	@Override
	public HistoryComment addReplyComment(String commentId, String message) {
		return commandService.execute(new AddReplyCommentCmd(commentId, message));
	}

	@Override
	public void assign(String taskId, String userId) {
		// assign, take and untake each map to their own command, and untake needs only the task
		// id.
		commandService.execute(new AssignTaskCmd(taskId, userId));
	}

	@Override
	public void take(String taskId, String userId) {
		commandService.execute(new TakeTaskCmd(taskId, userId));
	}

	@Override
	public void untake(String taskId) {
		commandService.execute(new UnTakeTaskCmd(taskId));
	}

	@Override
	public Object getVariable(String taskId, String variableName) {

		// A set holding one name limits GetTaskVariablesCmd to the requested variable.
		Set<String> variableNames = new HashSet<String>();
		variableNames.add(variableName);
		GetTaskVariablesCmd cmd = new GetTaskVariablesCmd(taskId, variableNames);
		Map<String, Object> variables = commandService.execute(cmd);
		// Map.get gives null when the name is absent from the returned map, so a missing variable
		// and one whose value is null look the same to the caller.
		return variables.get(variableName);
	}

	@Override
	public Set<String> getVariableNames(String taskDbid) {
		return commandService.execute(new GetTaskVariableNamesCmd(taskDbid));
	}

	@Override
	public Map<String, Object> getVariables(String taskDbid, Set<String> variableNames) {
		return commandService.execute(new GetTaskVariablesCmd(taskDbid, variableNames));
	}

	@Override
	public void setVariables(String taskDbid, Map<String, ?> variables) {
		// The same SetTaskVariablesCmd used in the composites above, run here on its own.
		SetTaskVariablesCmd cmd = new SetTaskVariablesCmd(taskDbid);
		cmd.setVariables(variables);
		commandService.execute(cmd);
	}

	@Override
	public Set<String> getOutcomes(String taskId) {
		// getOutcomes returns a set, while getTransitions and getBackTransitions below return
		// lists of Transition.
		return commandService.execute(new GetOutcomes(taskId));
	}

	@Override
	public List<Transition> getTransitions(String taskId) {
		return commandService.execute(new GetTransitionsCommand(taskId));
	}

	@Override
	public TransitionImpl getTransitionByName(String taskId, String transitionName) {
		// Returns the internal TransitionImpl type instead of the api Transition.
		return commandService.execute(new GetTransitionByNameCommand(taskId, transitionName));
	}

	@Override
	public List<Transition> getBackTransitions(String taskId) {
		return commandService.execute(new GetBackTransitionsCommand(taskId));
	}

	@Override
	public String getNextTaskName(String taskId) {
		// The one-argument form names no transition; the two-argument form passes one to
		// GetNextTaskNameCommand.
		return commandService.execute(new GetNextTaskNameCommand(taskId));
	}

	@Override
	public String getNextTaskName(String taskId, String transitionName) {
		return commandService.execute(new GetNextTaskNameCommand(taskId, transitionName));
	}

	@Override
	public String getNextNodeType(String taskId) {
		return commandService.execute(new GetNextNodeTypeCommand(taskId));
	}

	public String getNextTaskDesc(String taskId) {
		// This method, getNextTaskDefinition, getNextTaskDescByType and the two-argument
		// getNextTaskExecutor are declared without @Override.
		return commandService.execute(new GetNextTaskDescCommand(taskId));
	}

	public String getNextTaskDesc(String taskId, String transitionName) {
		return commandService.execute(new GetNextTaskDescCommand(taskId, transitionName));
	}

	public TaskDefinitionImpl getNextTaskDefinition(String taskId, String transitionName) {
		return commandService.execute(new GetNextTaskDefinitionCommand(taskId, transitionName));
	}

	public String getNextTaskDescByType(String taskId, String type) {
		return commandService.execute(new GetNextTaskDescByTypeCommand(taskId, type));
	}

	@Override
	public String[] getNextTaskExecutor(String taskId) {
		// The command's String array is returned unchanged; the overload below also passes a
		// transition name.
		return commandService.execute(new GetNextTaskExecutorCommand(taskId));
	}

	public String[] getNextTaskExecutor(String taskId, String transitionName) {
		return commandService.execute(new GetNextTaskExecutorCommand(taskId, transitionName));
	}

	@Override
	public List<IApproveIdea> getDefaultApproveIdeas(String taskId) {
		return commandService.execute(new GetDefaultApproveIdeasCommand(taskId));
	}

	@Override
	public void suspend(String taskId) {
		// suspend and resume each run their own command on the same task id and return nothing.
		commandService.execute(new SuspendTaskCmd(taskId));
	}

	@Override
	public void resume(String taskId) {
		commandService.execute(new ResumeTaskCmd(taskId));
	}

	/**
	 * 召回任务
	 *
	 * @param taskId
	 */
	@Deprecated
	@Override
	public boolean recall(String taskId) {
		// The deprecated form passes no operator, while recall(taskId, operator) below forwards
		// one; the boolean comes straight from RecallTaskCmd.
		return commandService.execute(new RecallTaskCmd(taskId));
	}

	@Override
	public boolean recall(String taskId,String operator) {
		return commandService.execute(new RecallTaskCmd(taskId,operator));
	}

	/**
	 * 获得任务的链接地址
	 *
	 * @param taskId
	 * @param name
	 */
	@Override
	public String getTaskURL(String taskId, String url) {
		// The url argument goes to GetTaskUrlCmd with the task id, and the command's string is
		// returned.
		return commandService.execute(new GetTaskUrlCmd(taskId, url));
	}

	@Override
	public List<Task> findMySendedTasks(String userId) {
		// Filters by sendedUser and orders by descending priority, with no paging.
		return createQuery().sendedUser(userId).orderDesc("priority").list();
	}

	@Override
	public String getLastTaskOperator(String taskId) {
		return commandService.execute(new GetLastTaskOperatorCmd(taskId));
	}

	@Override
	public TaskDefinitionImpl getTaskDefinition(String taskId) {
		// Returns the internal TaskDefinitionImpl for this task, while getNextTaskDefinition
		// returns the one reached over a named transition.
		return commandService.execute(new GetTaskDefinitionCmd(taskId));
	}

	@Override
	public void view(String taskId, String operator) {
		// Passes the operator to ViewTaskCmd and returns nothing.
		commandService.execute(new ViewTaskCmd(taskId,operator));
	}
}
