/*
 * Routes workflow task requests from the web pages to the workflow task and history services,
 * choosing the handler by the "method" request parameter and then forwarding to a JSP or
 * redirecting. A request is handled only when a user session exists. State-changing handlers such
 * as take, complete or rollback write no response themselves; doPost follows each with a list
 * handler that forwards the refreshed list. The paged list handlers share one scheme: ten rows per
 * page, the page number from PageNo, and the attributes wf_list, TotalPage, PageNo, TotalRecord
 * and PageSize for the JSP.
 */
package com.fenrivan.workflow.servlet;

import com.fenrivan.app.domain.AppLoanApply;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.TaskQuery;
import com.fenrivan.workflow.api.history.CopyTaskQuery;
import com.fenrivan.workflow.api.history.HistoryTask;
import com.fenrivan.workflow.api.history.HistoryTaskQuery;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.integrate.WebUtil;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request fields, so one instance can serve concurrent requests; every handler reads
 * what it needs from the request and from the static WFUtil services.
 */
public class TaskServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * GET is delegated to doPost, so a link and a form post with the same parameters behave the
     * same way.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException,
            UnsupportedEncodingException {
        // The session check runs before anything else, so a request without a login reaches no
        // workflow service and only gets the timeout page.
        Object userSession  =WebUtil.getUserSession(request);
        if(userSession==null){
            WebUtil.forwardTimeOutPage(request, response);
            return;
        }
        // The request encoding has to be set before the first getParameter call below, or
        // parameters are decoded with the container default; the response is written in GBK as
        // well.
        request.setCharacterEncoding("GBK");
        response.setContentType("text/html");
        response.setCharacterEncoding("GBK");
        String method = request.getParameter("method");
        // A missing or unknown method value matches no branch, so nothing is dispatched and the
        // servlet writes no body.
        if ("list".equals(method)) {
            list(request, response);
        } else if ("del".equals(method)) {
            del(request, response);
        } else if ("mytaskList".equals(method)) {
            listMyTask(request, response);
        } else if ("mytaskListByUser".equals(method)) {
            listMyTaskByUser(request, response);
        } else if ("mytaskListByGroup".equals(method)) {
            listMyTaskByGroup(request, response);
        } else if ("myProxyTask".equals(method)) {
        	myProxyTask(request, response);
        } else if ("myCopyTask".equals(method)) {
        	myCopyTask(request, response);
        } else if ("take".equals(method)) {
            // Each state-changing action is paired with a list handler so the user lands on a
            // refreshed list; the action must run first so the list reflects its change.
            takeTask(request, response);
            listMyTaskByUser(request, response);
        } else if ("untake".equals(method)) {
            untakeTask(request, response);
            listMyTaskByUser(request, response);
        } else if ("reAssign".equals(method)) {
            // Reassignment is followed by the all-tasks list, not the personal list, because it is
            // an administrative action on any task.
            reAssign(request, response);
            list(request, response);
        } else if ("complete".equals(method)) {
            completeTask(request, response);
            listMyTaskByUser(request, response);
        } else if ("completeByNextUser".equals(method)) {
            completeByNextUser(request, response);
            listMyTaskByUser(request, response);
        } else if ("suspend".equals(method)) {
            suspendTask(request, response);
            listMyTaskByUser(request, response);
        } else if ("resume".equals(method)) {
            resumeTask(request, response);
            listMyTaskByUser(request, response);
        } else if ("openTaskForm".equals(method)) {
            openTaskForm(request, response);
        }  else if ("openApproveUrl".equals(method)) {
            openApproveUrl(request, response);
        } else if ("myCommitedTask".equals(method)) {
            myCommitedTask(request, response);
        } else if ("mySendedTask".equals(method)) {
        	mySendedTask(request, response);
        }  else if ("refuse".equals(method)) {
            refuse(request, response);
            listMyTaskByUser(request, response);
        } else if ("disagree".equals(method)) {
            disagree(request, response);
            listMyTaskByUser(request, response);
        } else if ("recall".equals(method)) {
            recall(request, response);
            listMyTaskByUser(request, response);
        } 
        else if ("rollback".equals(method)) {
            rollback(request, response);
            listMyTaskByUser(request, response);
        } 
        else if ("rollbackToDefaultNode".equals(method)) {
            rollbackToDefaultNode(request, response);
            listMyTaskByUser(request, response);
        } 
        else if ("selectTransition".equals(method)) {
        	selectTransition( request,  response);
        } 
        else if ("selectBackTransition".equals(method)) {
        	selectBackTransition( request,  response);
        } 
    }

    /**
     * Sends the task back to its default node with the fixed result "sendback" and a fixed opinion
     * text, recording the logged-in user as the operator.
     */
    private void rollbackToDefaultNode(HttpServletRequest request, HttpServletResponse response) {
    	String operator  = WebUtil.getUserId(request);
        String taskId = request.getParameter("taskId");
        WFUtil.getTaskService().rollbackToDefaultNode(taskId, "sendback", "同意发回重审", operator);
	}

	/**
	 * Rolls back to the node named in the "transition" parameter, typically one picked on the page
	 * from selectBackTransition; the second argument is passed as null and the opinion text is
	 * fixed.
	 */
	private void rollback(HttpServletRequest request, HttpServletResponse response) {
    	String operator  = WebUtil.getUserId(request);
        String taskId = request.getParameter("taskId");
        String rollbackTo = request.getParameter("transition");
        WFUtil.getTaskService().rollback(taskId, null, "同意退回", rollbackTo, operator);
	}

	/**
	 * Recall is attributed to the session user, so the task service decides whether that user may
	 * pull the task back.
	 */
	private void recall(HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
        WFUtil.getTaskService().recall(taskId, WebUtil.getUserId(request));
	}

	/**
	 * Lists tasks the session user and branch can act on through the proxy task query, ten per
	 * page, ordered by creation ascending.
	 */
	private void myProxyTask(HttpServletRequest request, HttpServletResponse response) {
	    String userId = WebUtil.getUserId(request);
	    String branchId = WebUtil.getBranchId(request);
        String pageNo  =request.getParameter("PageNo");
        int currentPage = 1;
		// With no PageNo the first page is shown; a non-numeric value makes parseInt throw
		// NumberFormatException, which this method does not catch.
		if(!StringUtil.isEmpty(pageNo)){
		    currentPage = Integer.parseInt(pageNo);
        }
		int pageSize = 10;
        TaskQuery query = WFUtil.getTaskService().createProxyTaskQuery().candidate(userId, branchId );
        int total = (int)query.count();
        int totalPage = 0;
        // Page count rounds up but is at least one: 25 rows gives 25/10+1 = 3, 20 rows gives
        // exactly 2, and 0 rows gives 0/10+1 = 1, so an empty list still reports one page.
        if(total>0 && total%pageSize==0){
            totalPage = total/pageSize;
        }else{
            totalPage =  total/pageSize+1;
        }
        // Converts the one-based page number to a row offset, for example page 3 becomes (3-1)*10
        // = 20.
        int firstResult = (currentPage-1)*pageSize;  
        List<Task> list = query.page(firstResult, pageSize).orderAsc("create_").list();
        request.setAttribute("wf_list", list);
        request.setAttribute("TotalPage", totalPage);
        // PageNo is passed back as the raw parameter string, so it is null when the page was
        // opened without one.
        request.setAttribute("PageNo", pageNo);
        request.setAttribute("TotalRecord", total);
        request.setAttribute("PageSize", pageSize);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/myProxyTaskList.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            // Forward failures are only printed; the response may then be left partly written or
            // empty.
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
	}

	/**
	 * Same paging flow as myProxyTask, but over copy records from the history service for the
	 * session user and branch, returned as HistoryTask rows.
	 */
	private void myCopyTask(HttpServletRequest request, HttpServletResponse response) {
	    String userId = WebUtil.getUserId(request);
	    String branchId = WebUtil.getBranchId(request);
        String pageNo  =request.getParameter("PageNo");
        int currentPage = 1;
		if(!StringUtil.isEmpty(pageNo)){
		    currentPage = Integer.parseInt(pageNo);
        }
		int pageSize = 10;
        CopyTaskQuery query = WFUtil.getHistoryService().createCopyTaskQuery().query(userId, branchId);
        int total = (int)query.count();
        int totalPage = 0;
        if(total>0 && total%pageSize==0){
            totalPage = total/pageSize;
        }else{
            totalPage =  total/pageSize+1;
        }
        int firstResult = (currentPage-1)*pageSize;  
        List<HistoryTask> list =query.page(firstResult, pageSize).orderAsc("create_").list();
        request.setAttribute("wf_list", list);
        request.setAttribute("TotalPage", totalPage);
        request.setAttribute("PageNo", pageNo);
        request.setAttribute("TotalRecord", total);
        request.setAttribute("PageSize", pageSize);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/myCopyTaskList.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
	}

	/**
	 * Assigns the task directly to the user in the "UserId" parameter, not to the session user.
	 */
	private void reAssign(HttpServletRequest request, HttpServletResponse response) {
    	 String taskId = request.getParameter("taskId");
    	 String userId = request.getParameter("UserId");
         WFUtil.getTaskService().assign(taskId, userId);
	}

	/**
	 * Loads the outgoing transitions of the task and forwards them to a selection page; the chosen
	 * name is later sent back as the "transition" parameter of complete or completeByNextUser.
	 */
	private void selectTransition(HttpServletRequest request, HttpServletResponse response) {
	    String taskId = request.getParameter("taskId");
	    List<Transition> list = WFUtil.getTaskService().getTransitions(taskId) ;
        request.setAttribute("wf_list", list);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/selectTransition.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * Counterpart of selectTransition for backward transitions, whose chosen name feeds the
	 * rollback action.
	 */
	private void selectBackTransition(HttpServletRequest request, HttpServletResponse response) {
	    String taskId = request.getParameter("taskId");
	    List<Transition> list = WFUtil.getTaskService().getBackTransitions(taskId) ;
        request.setAttribute("wf_list", list);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/selectBackTransition.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * Vetoes the task in the name of the session user with a fixed opinion text.
	 */
	private void refuse(HttpServletRequest request, HttpServletResponse response) {
	    String taskId = request.getParameter("taskId");
	    String userId = WebUtil.getUserId(request);
	    WFUtil.getTaskService().refuse(taskId, "同意否决", userId);
	}

	/**
	 * Lists tasks matched by sendedUser for the session user, ten per page, oldest first.
	 */
	private void mySendedTask(HttpServletRequest request, HttpServletResponse response) {
	    String userId = WebUtil.getUserId(request);
        String pageNo  =request.getParameter("PageNo");
        int currentPage = 1;
		if(!StringUtil.isEmpty(pageNo)){
		    currentPage = Integer.parseInt(pageNo);
        }
		int pageSize = 10;
        TaskQuery query = WFUtil.getTaskService().createQuery().sendedUser(userId);
        int total = (int)query.count();
        int totalPage = 0;
        if(total>0 && total%pageSize==0){
            totalPage = total/pageSize;
        }else{
            totalPage =  total/pageSize+1;
        }
        int firstResult = (currentPage-1)*pageSize;  
        List<Task> list = query.page(firstResult, pageSize).orderAsc("createTime").list();
        request.setAttribute("wf_list", list);
        request.setAttribute("TotalPage", totalPage);
        request.setAttribute("PageNo", pageNo);
        request.setAttribute("TotalRecord", total);
        request.setAttribute("PageSize", pageSize);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/mySendedTaskList.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * Lists history tasks the session user was assignee of, grouped by application id and limited
	 * to committed ones, so each application appears once; newest first.
	 */
	private void myCommitedTask(HttpServletRequest request, HttpServletResponse response) {
	    String userId = WebUtil.getUserId(request);
        String pageNo  =request.getParameter("PageNo");
        int currentPage = 1;
		if(!StringUtil.isEmpty(pageNo)){
		    currentPage = Integer.parseInt(pageNo);
        }
		int pageSize = 10;
        // The count and the page come from the same query object, so the total and the rows agree
        // on grouping and filters.
        HistoryTaskQuery query =  WFUtil.getHistoryService().createHistoryTaskQuery().assignee(userId).groupByAppId().commited();
        int total = (int)query.count();
        int totalPage = 0;
        if(total>0 && total%pageSize==0){
            totalPage = total/pageSize;
        }else{
            totalPage =  total/pageSize+1;
        }
        int firstResult = (currentPage-1)*pageSize;  
        List<HistoryTask> list =query.page(firstResult, pageSize).orderDesc("create_").list();
        request.setAttribute("wf_list", list);
        request.setAttribute("TotalPage", totalPage);
        request.setAttribute("PageNo", pageNo);
        request.setAttribute("TotalRecord", total);
        request.setAttribute("PageSize", pageSize);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/myCommitedTaskList.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * Redirects the browser to the form URL built by the task service from the task id and the
	 * "formURL" parameter; nothing is forwarded, so request attributes do not reach the target.
	 */
	private void openTaskForm(HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
 		String formURL = request.getParameter("formURL");
        String url = WFUtil.getTaskService().getTaskURL(taskId, formURL);
        try {
			response.sendRedirect(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Like openTaskForm, but the form address is the approve URL stored on the task, which needs
     * the TaskImpl cast to read.
     */
    private void openApproveUrl(HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
 		TaskImpl task = (TaskImpl) WFUtil.getTaskService().getTask(taskId);
        String url = WFUtil.getTaskService().getTaskURL(taskId,task.getApproveUrl());
        try {
			response.sendRedirect(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Resume and suspend take only the task id; the session user is not passed to the service.
     */
    private void resumeTask(HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
        WFUtil.getTaskService().resume(taskId);
    }

    private void suspendTask(HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
        WFUtil.getTaskService().suspend(taskId);
    }

    /**
     * Completes the task with result "pass", a fixed approval opinion, the chosen transition and
     * an empty next assignee, acting as the session user.
     */
    private void completeTask(HttpServletRequest request, HttpServletResponse response) {
    	String operator  = WebUtil.getUserId(request);
        String taskId = request.getParameter("taskId");
        String transition  = request.getParameter("transition");
        Map objectMap =new HashMap();
        AppLoanApply bean = new AppLoanApply();
        bean.setId("test");
        objectMap.put("bean", bean);
        String approveIdea = "同意审批";
        WFUtil.getTaskService().takeComplete(taskId,   "pass", approveIdea, transition ,"", operator);
    }

    /**
     * Completes with result "disagree" and a fixed opinion text, leaving transition and next
     * assignee empty so the service picks where the flow goes.
     */
    private void disagree(HttpServletRequest request, HttpServletResponse response) {
    	String operator  = WebUtil.getUserId(request);
        String taskId = request.getParameter("taskId");
        WFUtil.getTaskService().takeComplete(taskId,  "disagree", "不同意请领导裁定", "", "",operator);
    }

    /**
     * Like completeTask, but hands the next step to the user in "nextAssignee"; that value is also
     * put into the opinion text, so a missing parameter yields the text "null" in it.
     */
    private void completeByNextUser(HttpServletRequest request, HttpServletResponse response) {
    	String operator  = WebUtil.getUserId(request);
        String taskId = request.getParameter("taskId");
        String transition  = request.getParameter("transition");
        String nextAssignee  = request.getParameter("nextAssignee");
        String approveIdea = "同意由"+nextAssignee+"审批";
        WFUtil.getTaskService().takeComplete(taskId,  "pass", approveIdea, transition ,nextAssignee, operator);
    }

    /**
     * Claims the task for the session user; untakeTask releases it without naming a user.
     */
    private void takeTask(HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
        WFUtil.getTaskService().take(taskId, WebUtil.getUserId(request));
    }

    private void untakeTask(HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
        WFUtil.getTaskService().untake(taskId);
    }

    /**
     * Builds one unpaged list: the user's personal tasks first, then the group tasks for user and
     * branch appended after them.
     */
    private void listMyTask(HttpServletRequest request, HttpServletResponse response) {
        String userId = WebUtil.getUserId(request);
        String branchId = WebUtil.getBranchId(request);
        List<Task> list = null;
        // When the user id is empty the personal lookup is skipped, list stays null and only group
        // tasks are shown.
        if (!StringUtil.isEmpty(userId)) {
            list = WFUtil.getTaskService().findPersonalTasks(userId);
        }
        if (list == null) {
            list = WFUtil.getTaskService().findGroupTasks(userId, branchId  );
        } else {
            list.addAll(WFUtil.getTaskService().findGroupTasks(userId, branchId ));
        }
        request.setAttribute("wf_list", list);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/myTaskList.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns without writing anything when there is no user id, so an action followed by this
     * call then ends with an empty response.
     */
    private void listMyTaskByUser(HttpServletRequest request, HttpServletResponse response) {
        String userId = WebUtil.getUserId(request);
        String branchId = WebUtil.getBranchId(request);
        if(StringUtil.isEmpty(userId)){
        	return;
        }
        String pageNo  =request.getParameter("PageNo");
        int currentPage = 1;
		if(!StringUtil.isEmpty(pageNo)){
		    currentPage = Integer.parseInt(pageNo);
        }
		int pageSize = 10;
        // Candidate tasks for user and branch, with approveByLast(false) passed to the custom
        // query before the extra SQL filter below.
        TaskQuery taskQuery = WFUtil.getTaskService().createCustomQuery().candidate(userId, branchId).approveByLast(false);
        //加入自定义的查询条件，比如基本融资业务是单独一个表记录利率类型的
        taskQuery.appSQL("exists (select 1 from wf_app_loanapply l where p.app_id_ = l.id_ and l.rate_type_ in ('1','2','3'))");
        
        int total = (int)taskQuery.count();
        int totalPage = 0;
        if(total>0 && total%pageSize==0){
            totalPage = total/pageSize;
        }else{
            totalPage =  total/pageSize+1;
        }
        int firstResult = (currentPage-1)*pageSize;  
        // Newest tasks come first here, unlike the group list, which sorts oldest first.
        List<Task> list = taskQuery.page(firstResult, pageSize).orderDesc("create_").list();
        request.setAttribute("wf_list", list);
        request.setAttribute("TotalPage", totalPage);
        request.setAttribute("PageNo", pageNo);
        request.setAttribute("TotalRecord", total);
        request.setAttribute("PageSize", pageSize);
        request.setAttribute("wf_list", list);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/myTaskListByUser.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Candidate tasks for the user, narrowed by branch only when a branch id is present in the
     * session.
     */
    private void listMyTaskByGroup(HttpServletRequest request, HttpServletResponse response) {
        String userId = WebUtil.getUserId(request);
        if(StringUtil.isEmpty(userId)){
        	return;
        }
        String pageNo  =request.getParameter("PageNo");
        int currentPage = 1;
		if(!StringUtil.isEmpty(pageNo)){
		    currentPage = Integer.parseInt(pageNo);
        }
		int pageSize = 10;
		String branchId = WebUtil.getBranchId(request);
		TaskQuery taskQuery = null;
		// Null and empty branch ids both fall back to the user-only candidate query, so the
		// two-argument form never gets an empty branch.
		if(branchId == null || branchId.length()==0){
			taskQuery = WFUtil.getTaskService().createQuery().candidate(userId);
		}else{
			taskQuery = WFUtil.getTaskService().createQuery().candidate(userId, branchId);
		}
        int total = (int)taskQuery.count();
        int totalPage = 0;
        if(total>0 && total%pageSize==0){
            totalPage = total/pageSize;
        }else{
            totalPage =  total/pageSize+1;
        }
        int firstResult = (currentPage-1)*pageSize;  
        List<Task> list = taskQuery.page(firstResult, pageSize).orderAsc("createTime").list();
        request.setAttribute("wf_list", list);
        request.setAttribute("TotalPage", totalPage);
        request.setAttribute("PageNo", pageNo);
        request.setAttribute("TotalRecord", total);
        request.setAttribute("PageSize", pageSize);
        request.setAttribute("wf_list", list);
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/myTaskListByGroup.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Administrative list of all tasks, optionally filtered, ten per page, newest first.
     */
    private void list(HttpServletRequest request, HttpServletResponse response) {
        String pageNo  =request.getParameter("PageNo");
        int currentPage = 1;
		if(!StringUtil.isEmpty(pageNo)){
		    currentPage = Integer.parseInt(pageNo);
        }
		int pageSize = 10;
        String taskName = request.getParameter("taskName");
        String assignee = request.getParameter("assignee");

        TaskQuery taskQuery = WFUtil.getTaskService().createQuery();
        // Only one filter is applied: a task name wins, and the assignee filter is used only when
        // no task name is given.
        if (!StringUtil.isEmpty(taskName)) {
        	taskQuery = taskQuery.activityName(taskName);
        }else if (!StringUtil.isEmpty(assignee)) {
        	taskQuery = taskQuery.assignee(assignee);
        } 
        int total = (int)taskQuery.count();
        int totalPage = 0;
        if(total>0 && total%pageSize==0){
            totalPage = total/pageSize;
        }else{
            totalPage =  total/pageSize+1;
        }
        int firstResult = (currentPage-1)*pageSize;  
        List<Task> list = taskQuery.page(firstResult, pageSize).orderDesc("createTime").list();
        request.setAttribute("wf_list", list);
        request.setAttribute("TotalPage", totalPage);
        request.setAttribute("PageNo", pageNo);
        request.setAttribute("TotalRecord", total);
        request.setAttribute("PageSize", pageSize);
        // Nulls become empty strings so the JSP can refill its search fields without showing
        // "null".
        taskName = taskName == null ? "" : taskName;
        assignee = assignee == null ? "" : assignee;
        request.setAttribute("taskName", taskName);
        request.setAttribute("assignee", assignee);
        
        RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/processTaskList.jsp");
        try
        {
            dispatcher.forward(request, response);
        }
        catch(ServletException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the task by id and then shows the all-tasks list itself, so doPost adds no list call
     * after it.
     */
    private void del(HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
        WFUtil.getTaskService().delete(taskId);
        list(request, response);
    }

}
