/*
 * Holds the string constants that the workflow web layer uses as request parameter names, as
 * operation values sent under the parameter named by PARAM_OP_NAME, and as JSP page paths,
 * together with four stateless static helpers. getProcessInstanceId and isSubExecution both look
 * for the second dot in an execution id: the first keeps the text before that dot, and the second
 * reports whether the dot exists. isExpr tests a value for the "#{" marker. createJuelExpression
 * turns an entity-escaped condition back into plain text and wraps it in "#{" and "}", so its
 * non-empty results always pass isExpr. Nothing here holds state, so the helpers can be called in
 * any order.
 */
package com.fenrivan.workflow;

import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * Every member is static, so nothing in this class needs an instance.
 */
public class WF {
	
	/**
	 * 用于页面获取参数的名称定义
	 */
	//方法参数
	public static final String PARAM_OP_NAME = "method";
	//结果列表
	public static final String PARAM_LIST_NAME = "wf_list";
	//结果对象
	public static final String PARAM_OBJECT_NAME = "wf_obj";
	/**
	 * 工作流中的参数定义
	 */
	//前台获取PROCESSDEFINE内容的参数名称定义
	/** 获取流程定义列表的方法名称定义 */
	public static final String PARAM_PROCESSDEF_LIST = "list";
	/** 删除流程定义的方法名称定义 */
	public static final String PARAM_PROCESSDEF_DELETE = "del";
	/** 激活流程定义的方法名称定义 */
	public static final String PARAM_PROCESSDEF_ACTIVATE = "activate";
	/** 挂起流程定义的方法名称定义 */
	public static final String PARAM_PROCESSDEF_SUSPENED = "suspend";
	/** 流程定义的ID的参数名称定义 */
	public static final String PARAM_PROCESSDEF_ID = "processDeploymentId";
	/**
	 * Every page-path constant begins with /wf/pages/jsp/ and ends in .jsp. This one goes with the
	 * process-definition operation values just above it.
	 */
	public static final String PARAM_PROCESSDEF_LIST_PAGE = "/wf/pages/jsp/processDefinitionList.jsp";
	
	/**前台获取已完成流程实例的参数名称定义*/
    public static final String PARAM_PROCINST_HIST_LIST = "list";	
    /**
     * The operation value PARAM_PROCINST_HIST_LIST is "list". That is the same text as
     * PARAM_PROCESSDEF_LIST, PARAM_PROCINST_LIST and PARAM_TASK_LIST, so a received "list" does
     * not say by itself which of these lists is meant.
     */
    public static final String PARAM_PROCINST_HIST_LIST_PAGE = "/wf/pages/jsp/processInstanceHistoryList.jsp";
    /**流程实例的流转路径的ID参数名称定义*/
    public static final String PARAM_EXECUTION_ID = "executionId";
	
 	/**前台获取我创建的流程实例的参数名称定义*/
	public static final String PARAM_MYCREATED_INST = "myCreatedInstance";
	public static final String PARAM_MYCREATED_LIST_PAGE = "/wf/pages/jsp/myCreatedInstanceList.jsp";
    
	//前台获取PROCESSINSTANCE内容的参数名称定义
	/** 获取流程实例列表的方法名称定义 */
	public static final String PARAM_PROCINST_LIST = "list";
	/** 删除流程实例的方法名称定义 */
	public static final String PARAM_PROCINST_DELETE = "del";
	/** 撤销流程实例的方法名称定义 */
	public static final String PARAM_PROCINST_CANCEL = "cancel";	
	/** 挂起流程实例的方法名称定义 */
	public static final String PARAM_PROCINST_SUSPEND = "suspend";
	/** 解除挂起流程实例的方法名称定义 */
	public static final String PARAM_PROCINST_RESUME = "resume";
	/** 流程实例的ID的参数名称定义 */
	public static final String PARAM_PROCINST_ID = "processInstanceId";
	/**
	 * Several process-instance operation values repeat values from other areas: "del" and
	 * "suspend" also appear among the process-definition ones, and "suspend" and "resume" also
	 * appear among the task ones. Each value therefore has a meaning only together with the area
	 * that reads it.
	 */
	public static final String PARAM_PROCINST_LIST_PAGE = "/wf/pages/jsp/processInstanceList.jsp";
	
	//前台获取PROXY内容的参数名称定义
	/** 获取委托列表的方法名称定义 */
	public static final String PARAM_PROXY_LIST = "listProxy";
	/** 添加委托的方法名称定义 */
	public static final String PARAM_PROXY_ADD = "addProxy";
	/** 修改委托的方法名称定义 */
	public static final String PARAM_PROXY_UPDATE = "updateProxy";
	/** 删除委托的方法名称定义 */
	public static final String PARAM_PROXY_DELETE = "deleteProxy";
	/**查询指定属性的委托 */
	public static final String PARAM_PROXY_FIND= "findProxy";
	public static final String PARAM_PROXY_UPDATE_PAGE = "/wf/pages/jsp/proxyUserDetail.jsp";
	/**
	 * The proxy operation values all end in "Proxy", so they don't collide with the shared
	 * list/del values. PARAM_PROXYQUERY_USERID and PARAM_TASKQUERY_USERID, however, both hold
	 * "UserId".
	 */
	public static final String PARAM_PROXY_LIST_PAGE = "/wf/pages/jsp/proxyedUserList.jsp";
	/** 委托的机构的ID的参数名称定义 */
	public static final String PARAM_PROXY_ID = "proxyId";
	/**查询指定的委托的参数名称定义*/
	/**委托人的ID的参数名称定义*/
	public static final String PARAM_PROXYQUERY_USERID = "UserId";
	/**委托人的名称的参数名称定义*/
	public static final String PARAM_PROXYQUERY_USERNAME = "UserName";
	
	//前台获取去用户列表的页面的参数的名称定义
	/**获取可委托的用户列表参数的名称定义*/
	public static final String PARAM_USERS_FIND = "findUsers";
	/**获取可委托的用户详细信息列表 */
	public static final String PARAM_USERSINFO_FIND = "findUsersInfo";
	/**
	 * The two user lookups, findUsers and findUsersInfo, each name their own JSP here, so they can
	 * render different pages.
	 */
	public static final String PARAM_USERS_FIND_PAGE  = "/wf/pages/jsp/selectUser.jsp";
	public static final String PARAM_USERSINFO_FIND_PAGE  = "/wf/pages/jsp/selectUserInfo.jsp";
	
	
	//前台获取TASK内容的参数名称定义
	/** 获取任务列表的方法名称定义 */
	public static final String PARAM_TASK_LIST = "list";
	/** 删除任务的方法名称定义 */
	public static final String PARAM_TASK_DELETE = "del";
	/** 领取任务的方法名称定义 */
	public static final String PARAM_TASK_TAKE = "take";
	/** 个人任务退回待签收任务的方法名称定义 */
	public static final String PARAM_TASK_UNTAKE = "untake";
	/** 个人任务转派的方法名称定义 */
	public static final String PARAM_TASK_REASSIGN = "reAssign";
	/** 任务完成的方法名称定义 */
	public static final String PARAM_TASK_COMPLETE = "complete";
	/** 指定下一任务用户完成任务的方法名称定义 */
	public static final String PARAM_TASK_COMPLETE_BYNEXTUSER = "completeByNextUser";
	/** 打开任务表单的方法名称定义 */
	public static final String PARAM_TASK_OPENFORM = "openTaskForm";
	/** 打开文书流程审批页面的方法名称定义 */
	public static final String PARAM_TASK_OPEN_APPROVEURL = "openApproveUrl";
	/** 任务挂起的方法名称定义 */
	public static final String PARAM_TASK_SUSPEND = "suspend";
	/** 任务激活的方法名称定义 */
	public static final String PARAM_TASK_RESUME = "resume";
	/**获取个人代办任务 */
	public static final String PARAM_MYTASK_LIST = "mytaskList";
	/** 获取我的待办任务中用户的方法名称定义 */
	public static final String PARAM_MYTASK_LIST_USER = "mytaskListByUser";
	/** 获取我的待办任务中用户组的方法名称定义 */
	public static final String PARAM_MYTASK_LIST_GROUP = "mytaskListByGroup";
	/** 获取委托过来的待办任务的方法名称定义 */
	public static final String PARAM_MYPROXY_TASK= "myProxyTask";
	/** 获取抄送过来的任务的方法名称定义 */
	public static final String PARAM_MYCOPY_TASK = "myCopyTask";
	/** 获取我已办理的任务的方法名称定义 */
	public static final String PARAM_MYCOMMITED_TASK = "myCommitedTask";
	/** 获取我发送的任务的方法名称定义 */
	public static final String PARAM_MYSENDED_TASK = "mySendedTask";
	/** 任务退回条线处理的方法名称定义 */
	public static final String PARAM_TASK_REFUSE = "refuse";	
	/** 任务尊崇摄取到待签收状态的方法名称定义 */
	public static final String PARAM_TASK_RECALL = "recall";	
	/** 任务退回条我发送的任务的地方退回的方法名称定义 */
	public static final String PARAM_TASK_ROLLBACK = "rollback";
	/** 不同意 回退到发起人处理*/
	public static final String PARAM_TASK_DISAGREE = "disagree";
	/** 回退到 默认的某个节点*/
	public static final String PARAM_TASK_ROLLBACK_DEFAULTNODE = "rollbackToDefaultNode";
	/** 获取跳转路径的方法名称定义 */
	public static final String PARAM_SELECT_TRANSITION = "selectTransition";
	/** 获取退回的跳转路径的方法名称定义 */
	public static final String PARAM_SELECT_BACKTRANSITION = "selectBackTransition";
	
	/**委托过来的待办任务的页面参数名称定义*/
	public static final String PARAM_MYPROXYTASK_LIST_PAGE = "/wf/pages/jsp/myProxyTaskList.jsp";
	/**获取抄送过来的个人任务的页面参数名称定义*/
	public static final String PARAM_MYCOPYTASK_LIST_PAGE = "/wf/pages/jsp/myCopyTaskList.jsp";
	/**获取发送的个人任务的页面参数名称定义*/
	public static final String PARAM_MYSENDEDTASK_LIST_PAGE = "/wf/pages/jsp/mySendedTaskList.jsp";
	/**获取已办理的个人任务的页面参数名称定义*/
	public static final String PARAM_MYCOMMITEDTASK_LIST_PAGE = "/wf/pages/jsp/myCommitedTaskList.jsp";	
	/** 获取我的待办任务的页面参数名称定义 */
	public static final String PARAM_MYTASK_LIST_PAGE = "/wf/pages/jsp/myTaskList.jsp";
	/** 获取我的待办任务中用户的页面参数名称定义 */
	public static final String PARAM_MYTASK_LIST_USER_PAGE = "/wf/pages/jsp/myTaskListByUser.jsp";
	/** 获取我的待办任务中用户组的页面参数名称定义 */
	public static final String PARAM_MYTASK_LIST_GROUP_PAGE = "/wf/pages/jsp/myTaskListByGroup.jsp";
	
	/**任务管理里面的任务列表的参数名称定义*/
	public static final String PARAM_TASKMANAGE_LIST_PAGE = "/wf/pages/jsp/processTaskList.jsp";
	/** 任务ID的参数名称定义 */
	public static final String PARAM_TASK_ID = "taskId";
	/**查询任务的参数名称定义*/
	/**任务查询里面的UserID的参数的名称定义*/
	public static final String PARAM_TASKQUERY_USERID = "UserId";

	//任务中的所选择的跳转条件id的定义
	/** 个人任务所选择的跳转路径id的参数定义 */
	public static final String PARAM_TASK_TRANSITION = "transition";
	/** 个人任务所选择的下一任务用户 */
	public static final String PARAM_TASK_NEXTUSER = "nextAssignee";
	/**在起动流程的时候新添加的form的页面定义*/
	public static final String PARAM_TASK_FORMURL = "formURL";
	/**在文书处理详细页面打开的相应的页面的定义*/
	public static final String PARAM_TASK_APPROVEURL = "approveURL";
	/**任务的名称的参数定义*/
	public static final String PARAM_TASK_NAME= "taskName";
	/**个人任务的参数名称定义*/
	public static final String PARAM_TASK_ASSIGNEE= "assignee";
	
	/** 个人任务所选择的跳转路径的页面的参数 */	
	public static final String PARAM_SELECT_TRANSITION_PAGE = "/wf/pages/jsp/selectTransition.jsp";
	/** 退回任务所选择的跳转路径的页面的参数 */
	public static final String PARAM_SELECT_BACKTRANSITION_PAGE = "/wf/pages/jsp/selectBackTransition.jsp";
	
	/** 获取下级机构出流程选择页面的方法名称定义 */
	public static final String PARAM_SELECT_ASSIGN = "selectAssign";
	public static final String PARAM_SELECT_ASSIGN_PAGE = "/wf/pages/jsp/selectAssignUser.jsp";
	
	/**查询指定的流程，用于部门待办任务用户指定流程*/
	public static final String PARAM_PROCESS_FIND = "findProcess";
	public static final String PARAM_PROCESS_FIND_PAGE = "/wf/pages/jsp/selectProcess.jsp";


	/**通过executionId获取到processInstanceId
	 * @param executionId
	 * @return
	 */
	public static String getProcessInstanceId(String executionId) {
		String processInstanceId = null;
		// When StringUtil.isNotEmpty rejects the id, the method falls through to return null
		// rather than throwing.
		if (StringUtil.isNotEmpty(executionId)) {
			int firstIndex = executionId.indexOf(".");
			// When there is no dot, firstIndex is -1 and this search starts at 0, so it also finds
			// nothing. With one or more dots, it starts just past the first one.
			int secondIndex = executionId.indexOf(".", firstIndex + 1);
			// A positive secondIndex means the id has at least two dots. For "a.b.c" the indexes
			// are 1 and 3, giving "a.b". "a.b.c.d" also gives "a.b", because every segment after
			// the second dot is dropped.
			if (secondIndex > 0) {
				return executionId.substring(0, secondIndex);
			} else {
				// With zero or one dot the id comes back unchanged, so "a.b" returns "a.b".
				return executionId;
			}
		} else {
			return processInstanceId;
		}
	}
	/**判断executionId是否是子执行路径
	 * @param executionId
	 * @return
	 */
	public static boolean isSubExecution(String executionId) {
		// Uses the same dot search as getProcessInstanceId and returns true exactly when a second
		// dot is found: "a.b.c" gives true, while "a.b" and "abc" give false.
		if (!StringUtil.isEmpty(executionId)) {
			int firstIndex = executionId.indexOf(".");
			int secondIndex = executionId.indexOf(".", firstIndex + 1);
			if (secondIndex > 0) {
				return true;				
			} else {
				return false;
			}
		} else {
			// An empty id is never a sub-execution.
			return false;
		}
	}
	
	public static boolean isExpr(String value) {
        // An empty value is never an expression.
        if (StringUtil.isEmpty(value)) {
            return false;
        } else {
            // Only the opening "#{" is checked and no closing "}" is required, so "#{a" also
            // counts as an expression.
            if (value.indexOf("#{") != -1) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * 根据char转成转义在流程数据中的字符到正常的展示字符。（用于用户任务候选人/候选组表达式处理） 
	 */
public static String createJuelExpression(String condition) {
        
        // Empty input returns an empty string rather than a wrapped empty "#{}" expression.
        if (StringUtil.isEmpty(condition)){
                return "";
        }
        
        String newEx = "";
        
        // replaceAll takes a regular expression, but these entity texts hold no regex
        // metacharacters, so they match literally and every occurrence is replaced. "&amp;" goes
        // last, so the text it gives is not decoded again.
        if (condition.indexOf("&lt;") != -1) {
                condition = condition.replaceAll("&lt;", "<");
        }
        if (condition.indexOf("&gt;") != -1) {
                condition = condition.replaceAll("&gt;", ">");
        }
        if (condition.indexOf("&quot;") != -1) {
                condition = condition.replaceAll("&quot;", "\"");
        }
        if (condition.indexOf("&apos;") != -1) {
                condition = condition.replaceAll("&apos;", "'");
        }
        if (condition.indexOf("&amp;") != -1) {
                condition = condition.replaceAll("&amp;", "&");
        }
        // All three branches build the same text, so the result is always the unescaped condition
        // wrapped in "#{" and "}". For example, "a &lt; 3" becomes "#{a < 3}".
        if (condition.indexOf("in") != -1) {
                newEx = "#{"+condition+"}";
        } else if (condition.indexOf("notIn") != -1) {
                newEx = "#{"+condition+"}";
        } else {
                newEx = "#{"+condition+"}";
        }
        
        // Example: "x &gt;= 1 &amp;&amp; y" has &gt; replaced first and &amp; last, which yields
        // "#{x >= 1 && y}".
        return newEx;
}
}
