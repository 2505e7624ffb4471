/*
 * Servlet for managing deployed process definitions. After a session check it dispatches on the
 * method parameter to list, del, activate or suspend. The three changing actions read
 * processDeploymentId, call the repository service and then run list on the same request. list
 * counts the definitions, fetches one page of ten ordered by version and forwards to a JSP with
 * the page data in request attributes. A missing or unknown method writes nothing.
 */
package com.fenrivan.workflow.servlet;

import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.ProcessDefinition;
import com.fenrivan.workflow.api.ProcessDefinitionQuery;
import com.fenrivan.workflow.integrate.WebUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessDefinitionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Without a session the timeout page is shown and no action runs.
		Object userSession = WebUtil.getUserSession(request);
		if (userSession == null) {
			WebUtil.forwardTimeOutPage(request, response);
			return;
		}
		request.setCharacterEncoding("GBK");
		response.setContentType("text/html");
		response.setCharacterEncoding("GBK");

		String method = request.getParameter("method");
		if ("list".equals(method)) {
			list(request, response);
		} else if ("del".equals(method)) {
			del(request, response);
		} else if ("activate".equals(method)) {
			activate(request, response);
		} else if ("suspend".equals(method)) {
			suspend(request, response);
		}
	}

	private void list(HttpServletRequest request, HttpServletResponse response) {
		String pageNo = request.getParameter("PageNo");
		int currentPage = 1;
		if (!StringUtil.isEmpty(pageNo)) {
			// A PageNo that is not a number makes parseInt throw a NumberFormatException out of
			// doPost.
			currentPage = Integer.parseInt(pageNo);
		}
		int pageSize = 10;
		ProcessDefinitionQuery query = WFUtil.getRepositoryService()
				.createProcessDefinitionQuery();
		int total = (int) query.count();
		int totalPage = 0;
		// Example: 25 definitions give 25/10 + 1 = 3 pages, and 20 give exactly 2. Zero
		// definitions give 0/10 + 1 = 1, so an empty list still reports one page.
		if(total>0 && total%pageSize==0){
			totalPage = total/pageSize;
		}else{
			totalPage = total/pageSize +1;
		}
		// Page 3 starts at the zero-based offset (3 - 1) * 10 = 20.
		int firstResult = (currentPage - 1) * pageSize;
		List<ProcessDefinition> list = query.page(firstResult, pageSize).orderAsc("versionProperty.longValue").list();
		request.setAttribute("wf_list", list);
		request.setAttribute("TotalPage", totalPage);
		// The raw parameter is passed back, so it is null when PageNo was absent even though page
		// 1 was shown.
		request.setAttribute("PageNo", pageNo);
		request.setAttribute("TotalRecord", total);
		request.setAttribute("PageSize", pageSize);
		RequestDispatcher dispatcher = request
				.getRequestDispatcher("/wf/pages/jsp/processDefinitionList.jsp");
		// Forward failures are only printed, and the caller sees no exception.
		try {
			dispatcher.forward(request, response);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void del(HttpServletRequest request, HttpServletResponse response) {
		String id = request.getParameter("processDeploymentId");
		WFUtil.getRepositoryService().delete(id);
		// Because the same request is reused, its PageNo decides which page is shown after the
		// change.
		list(request, response);
	}
	
	private void activate(HttpServletRequest request, HttpServletResponse response) {
		String id = request.getParameter("processDeploymentId");
		WFUtil.getRepositoryService().activate(id);
		list(request, response);
	}

	private void suspend(HttpServletRequest request, HttpServletResponse response) {
		String id = request.getParameter("processDeploymentId");
		WFUtil.getRepositoryService().suspend(id);
		list(request, response);
	}

}
