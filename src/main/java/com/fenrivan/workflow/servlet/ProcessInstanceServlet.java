/*
 * Serves the process-instance admin page. Each request first needs a user session, or the timeout
 * page is forwarded. Parameters are then decoded as GBK and the "method" parameter picks one
 * action. Delete, cancel, suspend and resume each change one instance named by
 * "processInstanceId", then call list, so every matched action ends by rendering the paged
 * instance list through the JSP. Two public helpers read a node's configured handlers from the
 * process definition and the node's last assignee from history.
 */
package com.fenrivan.workflow.servlet;

import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.ProcessInstance;
import com.fenrivan.workflow.api.ProcessInstanceQuery;
import com.fenrivan.workflow.api.activity.ActivityBehaviour;
import com.fenrivan.workflow.integrate.WebUtil;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;
import com.fenrivan.workflow.wfdl.internal.activity.SignTaskActivity;
import com.fenrivan.workflow.wfdl.internal.activity.TaskActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessInstanceServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public ProcessInstanceServlet(){
		
	}
	/**
	 * GET requests pass the same session check and then run the POST handling, which checks the
	 * session again.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		Object session = WebUtil.getUserSession(request);
		
		//----超时返回----
		if(session == null)
		{
			WebUtil.forwardTimeOutPage(request, response);
			return;
		}
	    this.doPost(request, response);
	}

 	public void doPost(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
		Object session = WebUtil.getUserSession(request);
		
		//----超时返回----
		if(session == null)
		{
			// doPost declares only UnsupportedEncodingException, so a failure while forwarding to
			// the timeout page is printed and not rethrown.
			try {
				WebUtil.forwardTimeOutPage(request, response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		// The request encoding must be set before the first getParameter call, or parameters are
		// not decoded as GBK.
		request.setCharacterEncoding("GBK");
		response.setContentType("text/html");
		response.setCharacterEncoding("GBK");
		
		String method = request.getParameter("method");
		
		// A missing or unknown method value matches no branch, so nothing is forwarded or written.
		if ("list".equals(method)) {
			list(request, response);
		} else if ("del".equals(method)) {
			del(request, response);
		} else if ("cancel".equals(method)) {
			cancel(request, response);
		} else if ("suspend".equals(method)){//暂停
			suspend(request, response);
		} else if ("resume".equals(method)){//继续
			resume(request, response);
		}
	}

 	private void resume(HttpServletRequest request,
			HttpServletResponse response) {
		String processInstanceId = request.getParameter("processInstanceId");
		WFUtil.getExecutionService().resume(processInstanceId);
		list(request, response);
	}

	/**
 	 * 取得流程的节点处理人
 	 * 
 	 * @param processInstanceId
 	 * @param nodeName
 	 * @return String[]{执行人，执行组}
 	 */
	public String[] getNodeExecutor(String processInstanceId, String nodeName) {
 		ProcessInstance pi = 
 			WFUtil.getExecutionService().findProcessInstanceById(processInstanceId);
 		// The instance id is needed only to find its definition id, and the definition is then
 		// loaded to read the node's configuration.
 		String processDefinitionId = pi.getProcessDefinitionId();
 		
 		ProcessDefinitionImpl pd = 
 			(ProcessDefinitionImpl) WFUtil.getRepositoryService().createProcessDefinitionQuery()
 			.processDefinitionId(processDefinitionId).uniqueResult();

 		// Only task and sign-task nodes carry a task definition. Any other behaviour leaves
 		// taskDefinition null, and the method returns null.
 		ActivityBehaviour activityBehaviour = pd.getActivity(nodeName).getActivityBehaviour();
 		TaskDefinitionImpl taskDefinition=null;
 		if (activityBehaviour instanceof TaskActivity) {
 			TaskActivity taskActivity = (TaskActivity) activityBehaviour;
 			taskDefinition = taskActivity
 					.getTaskDefinition();
 		} else if(activityBehaviour instanceof SignTaskActivity){
 			SignTaskActivity signTaskActivity = (SignTaskActivity) activityBehaviour;
 			taskDefinition = signTaskActivity
 					.getSignTaskDefinition();
 		}
		if (taskDefinition != null) {
			//当前执行人
			String user = taskDefinition.getAssigneeExpression()
					.getExpressionString();
			// An empty or null assignee expression falls back to the candidate-users expression,
			// so the first element holds either a single assignee or the candidate users.
			if(user == null || "".equals(user))
			{
				user = taskDefinition.getCandidateUsersExpression()
				.getExpressionString();
			}
			//当前候选组
			String group = taskDefinition.getCandidateGroupsExpression()
					.getExpressionString();
			return new String[] {user, group};
		}
		return null;
	}

 	/**
 	 * 取得历史数据中流程某个节点在该流程实例中的最终处理人
 	 * (只适用于单人处理，要做会签暂时不支持)
 	 * @param processInstanceId
 	 * @param nodeName
 	 * @return String 最终处理人用户名
 	 */
 	public String getApprovedUser(String processInstanceId, String nodeName) {
 		// The newest history task for the node comes first when sorted by dbid descending, and
 		// page(0, 1) keeps only it. Its assignee is taken as the final handler.
 		return WFUtil.getHistoryService().createHistoryTaskQuery()
			.executionId(processInstanceId).activityName(nodeName)
			.orderDesc("dbid")
			.page(0, 1).uniqueResult().getAssignee();
	}

	private void suspend(HttpServletRequest request,HttpServletResponse response) {
		String processInstanceId = request.getParameter("processInstanceId");
		WFUtil.getExecutionService().suspend(processInstanceId);
		list(request, response);
	}

	private void cancel(HttpServletRequest request,
			HttpServletResponse response) {
		String processInstanceId = request.getParameter("processInstanceId");
		// The instance ends with "cancel" passed as its end state, rather than being deleted as in
		// del.
		WFUtil.getExecutionService().end(processInstanceId, "cancel");
		list(request, response);
	}

	/**
	 * 分页查询所有的流程实例ProcessInstance.
	 * 
	 * @param request
	 * @param response
	 */
	private void list(HttpServletRequest request, HttpServletResponse response) {
		String pageNo = request.getParameter("PageNo");
		
		int currentPage = 1;
		
		if (!StringUtil.isEmpty(pageNo)) {
			// Page numbering starts at 1. A non-numeric value makes parseInt throw
			// NumberFormatException.
			currentPage = Integer.parseInt(pageNo);
		}
		
		int pageSize = 10;
		
		ProcessInstanceQuery query = WFUtil.getExecutionService().createProcessInstanceQuery();
		
		int total = (int) query.count();
		
		int totalPage = 0;
		// 总页数
		if (total > 0 && total % pageSize == 0) {
			totalPage = total / pageSize;
		} else {
			totalPage = total / pageSize + 1;
		}
		// Page 3 with 10 rows per page starts at offset 20. Rows are ordered by dbid so that pages
		// stay stable between requests.
		int firstResult = (currentPage-1)*pageSize;
		List<ProcessInstance> list = query.page(firstResult, pageSize)
			.orderAsc("dbid").list();
		
		// PageNo is stored as the raw parameter string, so it is null when the page defaulted to
		// 1.
		request.setAttribute("wf_list", list);
		request.setAttribute("TotalPage", totalPage);
		// 当前页数
		request.setAttribute("PageNo", pageNo);
		// 总记录数
		request.setAttribute("TotalRecord", total);
		// 每页记录数
		request.setAttribute("PageSize", pageSize);
		RequestDispatcher dispatcher = request
				.getRequestDispatcher("/wf/pages/jsp/processInstanceList.jsp");
		// Forwarding errors are printed and swallowed, so the calling action still completes.
		try {
			dispatcher.forward(request, response);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		
	
	}

	/**
	 * 删除某流程实例ProcessInstance.(级联删除)
	 * 
	 * @param request
	 * @param response
	 */
	private void del(HttpServletRequest request, HttpServletResponse response) {
		String processInstanceId = request.getParameter("processInstanceId");
		// The instance is deleted together with its dependent data, and the list is then shown
		// again.
		WFUtil.getExecutionService().deleteCascade(processInstanceId);
	
		list(request, response);
	}
}
