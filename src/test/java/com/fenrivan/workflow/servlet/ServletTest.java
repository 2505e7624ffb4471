/*
 * Drives the workflow servlets directly with Spring mock requests and responses. request builds a
 * GET to /wf with the operation parameter set and, when a user is given, puts the user and branch
 * into the session under the attribute names from SysConfig. listOf checks where the servlet
 * forwarded and then returns the list it left on the request. response is a field that the helpers
 * share, so each test makes a fresh one before every further servlet call, and getForwardedUrl
 * then reflects only that call.
 */
package com.fenrivan.workflow.servlet;

import static org.junit.Assert.*;

import com.fenrivan.workflow.EngineTestCase;
import com.fenrivan.workflow.SysConfig;
import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.integrate.WebUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class ServletTest extends EngineTestCase {

	private MockHttpServletResponse response = new MockHttpServletResponse();

	/** 已登录用户的请求 */
	private MockHttpServletRequest request(String user, String branch, String method) {
		// With a null user no session attributes are set, which the time-out test relies on.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/wf");
		if (user != null) {
			request.getSession().setAttribute(SysConfig.getSessionUser(), user);
			request.getSession().setAttribute(SysConfig.getSessionBranch(), branch);
		}
		request.setParameter(WF.PARAM_OP_NAME, method);
		return request;
	}

	/**
	 * The forward target is asserted first, so a wrong page fails before the attribute is read and
	 * cast.
	 */
	private List<?> listOf(MockHttpServletRequest request, String page) {
		assertEquals(page, response.getForwardedUrl());
		return (List<?>) request.getAttribute(WF.PARAM_LIST_NAME);
	}

	@Test
	public void definitionAndInstanceListsForwardToTheirPages() throws Exception {
		deploy("leave.wfdl.xml", "web1");
		String pid = WFUtil.getExecutionService().startProcessInstanceByKey("web1", null, "u1", vars("appId", "test")).getId();
		MockHttpServletRequest request = request("u1", "B01", "list");
		new ProcessDefinitionServlet().doGet(request, response);
		assertFalse(listOf(request, WF.PARAM_PROCESSDEF_LIST_PAGE).isEmpty());
		// The paging attributes are placed on the request: the total equals the definition count,
		// and the page size is 10.
		assertEquals((int) WFUtil.getRepositoryService().createProcessDefinitionQuery().count(), request.getAttribute("TotalRecord"));
		assertEquals(10, request.getAttribute("PageSize"));

		response = new MockHttpServletResponse();
		// The suspend operation forwards back to the instance list and leaves the instance
		// suspended.
		request = request("u1", "B01", "suspend");
		request.setParameter(WF.PARAM_PROCINST_ID, pid);
		new ProcessInstanceServlet().doGet(request, response);
		assertFalse(listOf(request, WF.PARAM_PROCINST_LIST_PAGE).isEmpty());
		assertTrue(WFUtil.getExecutionService().findProcessInstanceById(pid).isSuspended());

		response = new MockHttpServletResponse();
		// The list is not empty because u1 started an instance above.
		request = request("u1", "B01", "myCreatedInstance");
		new ProcessInstanceHistoryServlet().doGet(request, response);
		assertFalse(listOf(request, WF.PARAM_MYCREATED_LIST_PAGE).isEmpty());
	}

	@Test
	public void taskPagesListAndActOnTasks() throws Exception {
		deploy("leave.wfdl.xml", "web2");
		String pid = WFUtil.getExecutionService().startProcessInstanceByKey("web2", null, "u1", vars("appId", "test")).getId();
		String taskId = WFUtil.getTaskService().findTaskByProcessInstanceId(pid).getId();
		MockHttpServletRequest request = request("u1", "B01", "mytaskListByUser");
		new TaskServlet().doGet(request, response);
		assertFalse(listOf(request, WF.PARAM_MYTASK_LIST_USER_PAGE).isEmpty());

		response = new MockHttpServletResponse();
		// The complete operation through the servlet moves the instance on to review.
		request = request("u1", "B01", "complete");
		request.setParameter(WF.PARAM_TASK_ID, taskId);
		new TaskServlet().doGet(request, response);
		assertEquals("review", WFUtil.getTaskService().findTaskByProcessInstanceId(pid).getActivityName());
	}

	@Test
	public void missingSessionForwardsToTheTimeOutPage() throws Exception {
		MockHttpServletRequest request = request(null, null, "list");
		// A GET with no session user forwards to the time-out page; the loop then checks a POST
		// through service on each of the five servlets.
		new TaskServlet().doGet(request, response);
		assertEquals(WebUtil.TIMEOUT_PAGE, response.getForwardedUrl());
		for (javax.servlet.http.HttpServlet servlet : new javax.servlet.http.HttpServlet[] { new TaskServlet(), new ProcessDefinitionServlet(),
				new ProcessInstanceHistoryServlet(), new ProcessInstanceServlet(), new FileUploadServlet() }) {
			MockHttpServletRequest post = request(null, null, "del");
			post.setMethod("POST");
			response = new MockHttpServletResponse();
			servlet.service(post, response);
			assertEquals(WebUtil.TIMEOUT_PAGE, response.getForwardedUrl());
		}
	}

	@Test
	public void uploadStoresTheDefinitionFile() throws Exception {
		final File root = new File("target/webroot");
		// Removes files from earlier runs so that the existence checks below reflect only this
		// run.
		new File(root, "wfdl/upload.wfdl.xml").delete();
		new File(root, "wfdl/upload.jsp").delete();
		MockServletContext servletContext = new MockServletContext() {
			public String getRealPath(String path) {
				return root.getAbsolutePath(); // 同Jetty, 根目录不带末尾的分隔符
			}
		};
		// The stored name comes from the FileName parameter, not the multipart filename, and the
		// same body is sent under both names.
		for (String name : new String[] { "upload.jsp", "upload.wfdl.xml" }) { // 只收流程定义文件
			MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/wf/upload");
			request.getSession().setAttribute(SysConfig.getSessionUser(), "u1");
			request.setParameter("FileName", name);
			request.setContentType("multipart/form-data; boundary=XX");
			// A multipart body with boundary XX whose only part is a one-line process element.
			request.setContent(("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"leave.wfdl.xml\"\r\nContent-Type: text/xml\r\n\r\n"
					+ "<process key=\"up\"/>\r\n--XX--\r\n").getBytes("UTF-8"));
			new FileUploadServlet().doPost(request, response);
		}
		assertFalse(new File(root, "wfdl/upload.jsp").exists());
		// The stored file holds exactly the part content, without the CRLF that comes before the
		// closing boundary.
		assertEquals("<process key=\"up\"/>", new String(com.fenrivan.workflow.IOStream.getStreamBytes(new java.io.FileInputStream(new File(root, "wfdl/upload.wfdl.xml"))), "UTF-8"));
	}
}
