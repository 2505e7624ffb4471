package com.fenrivan.workflow.identity.dao;

import com.fenrivan.workflow.identity.app.IAppBranch;

import java.util.List;

/**
 * Branch dao.
 */
public interface IBranchDAO {

	/**
	 * Get a branchBean
	 * @param branchId branch id
	 * @return IAppBranch
	 */
	public IAppBranch getById(String branchId);

    /**
     * Get children branch
     * @param parentId parentId
     * @param userId userId
     * @return List<IAppBranch>
     */
    public List<IAppBranch> list(String parentId, String userId);
}
