/*
 * Lists roles for a branch that BranchService.resolve works out from the branch or the operator's
 * branch and a level; both setters must be called before list.
 */
package com.fenrivan.workflow.extend.service.impl;

import com.fenrivan.workflow.identity.dao.IGroupDAO;
import com.fenrivan.workflow.identity.service.interfaces.IGroupService;

import java.util.List;

/**
 * 角色(组)服务: 按级别算出的机构中的角色, "id;名称;级别"
 */
public class GroupService implements IGroupService {

	private IGroupDAO groupDAO;
	private BranchService branchService;

	public List<String> list(String branchId, String roleId, String level, String operator) throws Exception {
		// The operator is only used to find a start branch when branchId is empty.
		return groupDAO.list(branchService.resolve(branchId, level, operator), roleId, null);
	}

	public void setGroupDAO(IGroupDAO groupDAO) {
		this.groupDAO = groupDAO;
	}

	public void setBranchService(BranchService branchService) {
		this.branchService = branchService;
	}
}
