/*
 * Stand-in for the host application's sign-in, which is not rebuilt: it asks no password, lists
 * the users and puts the chosen one, with the branch, into the session under the attribute names
 * that the engine configuration gives, the way the host application's login would.
 */
package com.fenrivan.app.login;

import com.fenrivan.workflow.SysConfig;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.identity.app.IAppUser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SignInServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String userId = request.getParameter("user");
		User user = userId == null ? null : WFUtil.getIdentityService().findUserById(userId);
		if (user != null) {
			HttpSession session = request.getSession(true);
			session.setAttribute(SysConfig.getSessionUser(), user.getId());
			session.setAttribute(SysConfig.getSessionBranch(), ((IAppUser) user).getBranchId());
			session.setAttribute(SysConfig.getSessionBranchName(), ((IAppUser) user).getBranchName());
			response.sendRedirect(request.getContextPath() + "/wf/task?method=mytaskListByUser");
			return;
		}
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><body><form action=\"" + request.getContextPath() + "/login\"><select name=\"user\">");
		for (User each : WFUtil.getIdentityService().findUsers()) {
			out.println("<option value=\"" + each.getId() + "\">" + each.getId() + " " + each.getName() + "</option>");
		}
		out.println("</select> <input type=\"submit\" value=\"sign in\"/></form></body></html>");
	}
}
