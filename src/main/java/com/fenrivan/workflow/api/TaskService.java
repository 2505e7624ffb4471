package com.fenrivan.workflow.api;

import com.fenrivan.workflow.api.history.HistoryComment;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.api.task.Participation;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.query.CustomTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProxyTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.task.IApproveIdea;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TaskService Interface
 * provides operations for working with tasks. 
 * Some key concepts:
 * <ul>
 * <li>creating new resources e.g. tasks</li>
 * <li>changing state of existing resources e.g. completing</li>
 * <li>query resources</li>
 * </ul>  
 *
 */
public interface TaskService {
	
	/**
     * 创建新任务
     */
    Task newTask();

    /**
     * 创建新任务
     */
    Task newTask(String parentTaskId);
    
    /**
     * 更新任务信息
     */
    String save(Task task);

    /**
     * 保存任务的办理结果和审批意见
     */
    String save(String taskId, String result, String approveIdea, String operator);

    /**
     * 根据任务ID获取任务信息
     *
     * @param (taskId) taskId 任务ID
     */
    Task getTask(String taskId);

    /**
     * 任务分派
     */
    void assign(String taskId, String userId);

    /**
     * 任务领取
     */
    void take(String taskId, String userId);

    /**
     * 任务取消领取
     */
    void untake(String taskId);

    /**
     * complete a {@link Task}
     */
    String complete(String taskId, String result, String idea);

    /**
     * complete a {@link Task}
     */
    String complete(String taskId, String result, String approveIdea, String nextTransitionName, String nextUsers, String operator);

    /**
     * complete a {@link Task}
     */
    String complete(String taskId, String result, String approveIdea, String nextTransitionName, String nextUsers, String operator, String nextBranch);

    /**
     * Variables given here are stored with the completion; the other overloads pass the next
     * transition, next users, operator or next branch instead.
     */
    String complete(String taskId, String result, String idea, String transition, String nextUser, String operator, Map<String, Object> variables);

    /**
     * The take variants claim the task for operator and complete it in one call, taking the same
     * arguments as the matching complete overloads.
     */
    String takeComplete(String taskId, String result, String approveIdea, String nextTransitionName, String nextUsers, String operator);

    String takeComplete(String taskId, String result, String approveIdea, String nextTransitionName, String nextUsers, String operator, String nextBranch);

    String takeComplete(String taskId, String result, String idea, String transition, String nextUser, String operator, Map<String, Object> variables);

    /**
     * 任务撤回
     */
    boolean recall(String taskId);

    /**
     * Passes the current user along with the task, which the one-argument recall does not.
     */
    boolean recall(String taskId, String currentUserId);

    /**
     * 任务挂起
     */
    void suspend(String taskId);

    /**
     * 任务恢复
     */
    void resume(String taskId);


    /**
     * complete a {@link Task} with a response
     */
    String complete(String taskId, String result, String idea, String operator, Map<String, ?> variables);

    /**
     * complete a {@link Task} with a response
     */
    String complete(String taskId, String result, String idea, String nextTransitionName, String operator);
    
    /**
     * complete a {@link Task} with a response
     */
    String complete(String taskId, String result, String idea, String transition, String operator, Map<String, ?> variables);

    /**
     * 任务删除
     */
    void delete(String taskId);

    /**
     * 级联删除任务子任务
     */
    void deleteCascade(String taskId);

    /**
     * 任务删除
     */
    void delete(String taskId, String reason);
    
    /** add a user as an involved user to the given task */
    void addParticipatingUser(String taskId, String userId, String participationType);

    /** add a group as an involved group to the given task */
    void addParticipatingGroup(String taskId, String groupId, String participationType);
    
    /**
     * Lists the users and groups added through addParticipatingUser and addParticipatingGroup.
     */
    List<Participation> getParticipations(String taskId);

    /**
     * non handler group
     *
     * @param taskId
     * @return
     */
    List<String> getGroups(String taskId);


    /**
     * remove a user as an involved user from the given task
     * 移除相关人员
     */
    void removeParticipatingUser(String taskId, String userId, String participationType);

    /**
     * remove a group as an involved group from the given task
     * 移除相关组
     */
    void removeParticipatingGroup(String taskId, String groupId, String participationType);

    /**
     * create a query for tasks.
     */
    TaskQuery createQuery();

    /**
     * create a custom query for tasks.
     */
    CustomTaskQueryImpl createCustomQuery();

    /**
     * create a query for proxy tasks.
     * 创建task的查询
     */
    ProxyTaskQueryImpl createProxyTaskQuery();

    /*
     * 根据用户ID(userId)查找用户的待办任务
     *
     * @param (userId) userId 用户ID
     *
     * */
    List<Task> findPersonalTasks(String userId);

    /*
     * 根据用户ID(userId)查找用户的待办任务
     * 
     * @param (userId) userId 用户ID
     * @param (firstResult) firstResult 起始行
     * @param (maxResults) maxResults 结束行
     * 
     * */
    List<Task> findPersonalTasks(String userId, int firstResult, int maxResults);

    /*
     * 根据用户ID查找组待办任务
     *
     * @param (userId) userId 用户ID
     *
     * */
    List<Task> findGroupTasks(String userId);

    /*
     * 根据用户ID查找组待办任务
     *
     * @param (userId) userId 用户ID
     * @param (firstResult) firstResult 起始行
     * @param (maxResults) maxResults 结束行
     * 
     * */
    List<Task> findGroupTasks(String userId, int firstResult, int maxResults);

    /*
     * 根据用户ID查找组待办任务
     *
     * @param (userId) userId 用户ID
     * @param (branchId) branchId 机构ID
     *
     * */
    List<Task> findGroupTasks(String userId, String branchId);

    /*
     * 根据用户ID查找组待办任务
     *
     * @param (userId) userId 用户ID
     * @param (branchId) branchId 机构ID
     * @param (firstResult) firstResult 起始行
     * @param (maxResults) maxResults 结束行
     * 
     * */
    List<Task> findGroupTasks(String userId, String branchId, int firstResult, int maxResults);

    /**
     * 查找所有待办任务
     */
    List<Task> findAllTasks(String userId,String branchId);

    /**
     * 查找所有待办任务
     */
    List<Task> findProxyTasks(String userId, String branchId);

    /**
     * 根据流程实例ID查找任务信息
     *
     * @param (processInstanceId) processInstanceId 流程实例ID
     */
    Task findTaskByProcessInstanceId(String processInstanceId);

    /**
     * Narrows the lookup to the task assigned to userId within the process instance.
     */
    Task findTaskByProcessInstanceId(String processInstanceId, String userId);

    /**
     * 根据流程实例ID查找任务信息
     *
     * @param (processInstanceId) processInstanceId 流程实例ID
     */
    List<Task> findTasksByProcessInstanceId(String processInstanceId);


    /**
     * 获取子任务
     *
     * @param (parentTaskId) parentTaskId 父任务ID
     *
     * @return
     */
    List<Task> getSubTasks(String parentTaskId);


    /**
     * 添加评论
     * 
     * @param (taskId) taskId 任务ID
     * @param (message) message 评论
     * 
     */
    HistoryComment addComment(String taskId, String message);

    /**
     * 获取评论
     * 
     * @param (taskId) taskId 任务ID
     * 
     */
    List<HistoryComment> getComments(String taskId);

    /**
     * Adds a reply under an existing comment; deleting that comment also removes its replies.
     */
    HistoryComment addReplyComment(String commentId, String replyComment);

    /**
     * 根据commentId删除评论，也会同时删除对应评论的所有回复
     */
    void deleteComment(String commentId);


    /**
     * 设置流程变量
     */
    void setVariables(String taskId, Map<String, ?> variables);

    /**
     * get process variable name vlaue;
     *
     * @param taskId
     * @param variableName
     * @return
     */
    Object getVariable(String taskId, String variableName);

    /**
     * get wordflow variable set name list
     *
     * @return
     */
    Set<String> getVariableNames(String taskId);

    /**
     * 获取WorkFlow的流程变量
     *
     * @param variableNames 参数列表
     */
    Map<String, Object> getVariables(String taskId, Set<String> variableNames);

    /**
     * get wordflow transition labels (processdefine)
     *
     * @return
     */
    Set<String> getOutcomes(String taskId);

    /**
     * Outgoing transitions of the task's node, from which getOutcomes gives the labels.
     */
    List<Transition> getTransitions(String taskId);

    /**
     * Looks up one outgoing transition by its name and returns the internal implementation type.
     */
    TransitionImpl getTransitionByName(String taskId, String transitionName);

    /**
     * Transitions that lead back to earlier nodes, as used by rollback.
     */
    List<Transition> getBackTransitions(String taskId);

    /**
     * get wordflow next node definition
     *
     * @return
     */
    String getNextTaskName(String taskId);

    /**
     * Without a transition name the next task is resolved from the default outgoing path; naming
     * one picks that branch.
     */
    String getNextTaskName(String taskId, String transitionName);

    /**
     * Node type of the next step, which may not be a task.
     */
    String getNextNodeType(String taskId);

    String getNextTaskDesc(String taskId);

    String getNextTaskDesc(String taskId, String transitionName);

    TaskDefinitionImpl getNextTaskDefinition(String taskId, String transitionName);

    /**
     * Picks the next task description by node type instead of by transition name.
     */
    String getNextTaskDescByType(String taskId, String type);

    /**
     * Returns the candidate executors of the next task as an array; the second overload chooses by
     * transition name.
     */
    String[] getNextTaskExecutor(String taskId);

    String[] getNextTaskExecutor(String taskId, String transitionName);

    /**
     * A URL holding an expression is formatted against the task's root process; a plain one comes back as given.
     */
    String getTaskURL(String taskId, String url);

    String getLastTaskOperator(String taskId);

    List<IApproveIdea> getDefaultApproveIdeas(String taskId);

    List<Task> findMySendedTasks(String userId);

    /**
     * Moves the task forward on the given transition, to nextAssignee.
     */
    String skip(String taskId, String operator, String transition, String nextAssignee);

    /**
     * Refuses the task on behalf of operator; the second overload also stores variables.
     */
    void refuse(String taskId, String idea, String operator);

    void refuse(String taskId, String idea, String operator, Map<String, ?> variables);

    /**
     * Sends the task back on rollbackToTransition; overloads add a result, the operator or variables.
     */
    void rollback(String taskId, String approveIdea, String rollbackToTransition);

    void rollback(String taskId, String result, String approveIdea, String rollbackToTransition);

    void rollback(String taskId, String result, String approveIdea, String rollbackToTransition, String operator);

    void rollback(String taskId, String approveIdea, String rollbackToTransition, Map<String, ?> variables);

    void rollback(String taskId, String result, String approveIdea, String rollbackToTransition, Map<String, ?> variables);

    /**
     * Rolls back to a node; overloads add a result and the operator.
     */
    void rollbackToNode(String taskId, String approveIdea, String rollbackToNode);

    void rollbackToNode(String taskId, String result, String approveIdea, String rollbackToNode);

    void rollbackToNode(String taskId, String result, String approveIdea, String rollbackToNode, String operator);

    /**
     * Rolls back to the node the definition marks as default; later overloads add a result and the
     * operator.
     */
    void rollbackToDefaultNode(String taskId, String approveIdea);

    void rollbackToDefaultNode(String taskId, String result, String approveIdea);

    void rollbackToDefaultNode(String taskId, String result, String approveIdea, String operator);

    TaskDefinitionImpl getTaskDefinition(String taskId);

    /**
     * Records that the user viewed the task.
     */
    void view(String taskId, String userId);
}
