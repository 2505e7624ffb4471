/*
 * Lists users of a role in a branch that BranchService.resolve works out from the branch or the
 * operator's branch and a level; both setters must be called before list.
 */
package com.fenrivan.workflow.extend.service.impl;

import com.fenrivan.workflow.identity.dao.IUserDAO;
import com.fenrivan.workflow.identity.service.interfaces.IUserService;

import java.util.List;

/**
 * 用户服务: 按级别算出的机构中属于该角色的用户, "id;姓名;机构名称"
 */
public class UserService implements IUserService {

	private IUserDAO userDAO;
	private BranchService branchService;

	public List<String> list(String branchId, String roleId, String level, String operator) throws Exception {
		// The operator is only used to find a start branch when branchId is empty.
		return userDAO.list(branchService.resolve(branchId, level, operator), roleId, null);
	}

	public void setUserDAO(IUserDAO userDAO) {
		this.userDAO = userDAO;
	}

	public void setBranchService(BranchService branchService) {
		this.branchService = branchService;
	}
}
