/*
 * Servlet that pages through history process instances, ten at a time and oldest start time first.
 * After a session check, the method parameter selects list, which covers all instances, or
 * myCreatedInstance, which covers only those the logged-in user created. Each one forwards to its
 * own JSP with the page and the totals as request attributes. Any other method value writes
 * nothing.
 */
package com.fenrivan.workflow.servlet;

import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.history.HistoryProcessInstance;
import com.fenrivan.workflow.api.history.HistoryProcessInstanceQuery;
import com.fenrivan.workflow.integrate.WebUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessInstanceHistoryServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Without a session the timeout page is shown before any encoding is set or any query
		// runs.
		Object userSession = WebUtil.getUserSession(request);
		if(userSession==null){
			WebUtil.forwardTimeOutPage(request,response);
			return;
		}
		request.setCharacterEncoding("GBK");
		response.setContentType("text/html");
		response.setCharacterEncoding("GBK");

		String method = request.getParameter("method");
		if ("list".equals(method)) {
			list(request, response);
		}else if ("myCreatedInstance".equals(method)) {
			myCreatedInstance(request, response);
		}
	}

	private void myCreatedInstance(HttpServletRequest request, HttpServletResponse response) {
		// createdUser narrows the query to this user id, so both the count and the page cover only
		// this user's instances.
		String userId = WebUtil.getUserId(request);
		String pageNo = request.getParameter("PageNo");
		int currentPage = 1;
		if (!StringUtil.isEmpty(pageNo)) {
			// A PageNo that is not a number makes parseInt throw a NumberFormatException out of
			// doPost.
			currentPage = Integer.parseInt(pageNo);
		}
		int pageSize = 10;
		
		HistoryProcessInstanceQuery query = WFUtil.getHistoryService().createHistoryProcessInstanceQuery().createdUser(userId);
		int total = (int) query.count();
		int totalPage = 0;
		// Example: 7 instances give 7/10 + 1 = 1 page, and 30 give 30/10 = 3. No instances still
		// give 1 page.
		if(total>0 && total%pageSize==0){
			totalPage = total/pageSize;
		}else{
			totalPage = total/pageSize +1;
		}
		// Page 2 begins at the zero-based offset (2 - 1) * 10 = 10.
		int firstResult = (currentPage - 1) * pageSize;
		// At most ten rows come back, sorted by startTime in ascending order.
		List<HistoryProcessInstance> list = query.page(firstResult, pageSize).orderAsc("startTime").list();
		request.setAttribute("wf_list", list);
		request.setAttribute("TotalPage", totalPage);
		// PageNo is echoed as the raw string, so it is null when the parameter was absent.
		request.setAttribute("PageNo", pageNo);
		request.setAttribute("TotalRecord", total);
		request.setAttribute("PageSize", pageSize);
		RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/myCreatedInstanceList.jsp");
		try {
			dispatcher.forward(request, response);
		} catch (ServletException e) {
			// Forward errors are printed and swallowed, so doPost returns normally.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same paging and attributes as myCreatedInstance, but with no user filter and a different
	 * JSP.
	 */
	private void list(HttpServletRequest request, HttpServletResponse response) {
		String pageNo = request.getParameter("PageNo");
		int currentPage = 1;
		if (!StringUtil.isEmpty(pageNo)) {
			currentPage = Integer.parseInt(pageNo);
		}
		int pageSize = 10;
		HistoryProcessInstanceQuery query = WFUtil.getHistoryService().createHistoryProcessInstanceQuery();
		int total = (int) query.count();
		int totalPage = 0;
		if(total>0 && total%pageSize==0){
			totalPage = total/pageSize;
		}else{
			totalPage = total/pageSize +1;
		}
		int firstResult = (currentPage - 1) * pageSize;
		List<HistoryProcessInstance> list = query.page(firstResult, pageSize).orderAsc("startTime").list();
		request.setAttribute("wf_list", list);
		request.setAttribute("TotalPage", totalPage);
		request.setAttribute("PageNo", pageNo);
		request.setAttribute("TotalRecord", total);
		request.setAttribute("PageSize", pageSize);
		RequestDispatcher dispatcher = request.getRequestDispatcher("/wf/pages/jsp/processInstanceHistoryList.jsp");
		try {
			dispatcher.forward(request, response);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
