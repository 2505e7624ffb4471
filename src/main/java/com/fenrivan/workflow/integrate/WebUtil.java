/*
 * Reads the logged-in user and branch from the HTTP session under attribute names taken from
 * SysConfig, and forwards to a fixed timeout page when needed.
 */
package com.fenrivan.workflow.integrate;

import com.fenrivan.workflow.SysConfig;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 页面与宿主系统登录的衔接: 从会话中取登录用户与机构, 属性名由引擎配置给出
 */
public class WebUtil {

	public static final String TIMEOUT_PAGE = "/wf/pages/jsp/timeout.jsp";

	/** 会话中的登录用户, 未登录时为null */
	public static Object getUserSession(HttpServletRequest request) {
		// getSession(false) never creates a session, so a request without one counts as not logged
		// in.
		HttpSession session = request.getSession(false);
		return session == null ? null : session.getAttribute(SysConfig.getSessionUser());
	}

	public static String getUserId(HttpServletRequest request) {
		Object user = getUserSession(request);
		// The user id is the toString of whatever object the host system stored in the session.
		return user == null ? null : user.toString();
	}

	public static String getBranchId(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		// Same pattern for the branch: no session or no attribute gives null, otherwise the stored
		// object's toString.
		Object branch = session == null ? null : session.getAttribute(SysConfig.getSessionBranch());
		return branch == null ? null : branch.toString();
	}

	/** 转到会话超时页 */
	public static void forwardTimeOutPage(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Forward, not redirect, so the page is served under the original request.
		request.getRequestDispatcher(TIMEOUT_PAGE).forward(request, response);
	}
}
