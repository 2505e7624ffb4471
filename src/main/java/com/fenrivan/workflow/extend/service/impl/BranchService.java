/*
 * Branch lookups for the workflow identity layer: resolve turns a branch, or a user's branch, plus
 * a level into one branch id by climbing parents through the DAO, and list, GroupService and
 * UserService all query the DAO under that resolved id.
 */
package com.fenrivan.workflow.extend.service.impl;

import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.identity.app.IAppBranch;
import com.fenrivan.workflow.identity.app.IAppUser;
import com.fenrivan.workflow.identity.dao.IBranchDAO;
import com.fenrivan.workflow.identity.service.interfaces.IBranchService;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 机构服务
 */
public class BranchService implements IBranchService {

	private IBranchDAO branchDAO;

	/** level 为 1、2、3 时分别取该机构的本级、上一级、上二级机构下的机构, 以 "id;名称" 逗号相连 */
	public String list(String parentId, String level, String userId) throws Exception {
		StringBuilder result = new StringBuilder();
		// Output example: branches (b1, North) and (b2, South) give "b1;North,b2;South"; no
		// branches give an empty string.
		for (IAppBranch branch : branchDAO.list(resolve(parentId, level, userId), null)) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(branch.getBranchId()).append(";").append(branch.getBranchName());
		}
		return result.toString();
	}

	/**
	 * userId is not used; the branch comes from the DAO by id alone.
	 */
	public IAppBranch getById(String branchId, String userId) throws Exception {
		return branchDAO.getById(branchId);
	}

	/**
	 * 按级别从机构(为空时从用户所在机构)算出的机构: 1 本级, 2 上一级, 3 上二级
	 */
	public String resolve(String branchId, String level, String userId) {
		// Falls back to the user's own branch only when no branch id is given; an unknown user
		// leaves branchId null, and the method then returns null.
		if (StringUtil.isEmpty(branchId) && StringUtil.isNotEmpty(userId)) {
			User user = WFUtil.getIdentityService().findUserById(userId);
			branchId = user == null ? null : ((IAppUser) user).getBranchId();
		}
		// Climbs level minus one parents: level "3" does two getById and getUpOne steps, "1", "0"
		// or empty do none and return the start branch; a missing branch stops the walk with null,
		// and a non-numeric level throws NumberFormatException.
		for (int up = StringUtil.isEmpty(level) ? 0 : Integer.parseInt(level) - 1; up > 0 && branchId != null; up--) {
			IAppBranch branch = branchDAO.getById(branchId);
			branchId = branch == null ? null : branch.getUpOne();
		}
		return branchId;
	}

	public IBranchDAO getBranchDAO() {
		return branchDAO;
	}

	public void setBranchDAO(IBranchDAO branchDAO) {
		this.branchDAO = branchDAO;
	}
}
