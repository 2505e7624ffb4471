package com.fenrivan.workflow.identity.service.interfaces;

import com.fenrivan.workflow.identity.app.IAppBranch;

/**
 * Branch Service.
 */
public interface IBranchService {

    /**
     * Get children branch
     * @param parentId parentId
     * @param level 1:同级,2:一级,3:二级
     * @param userId userId
     * @return String
     * @throws Exception Exception
     */
    public String list(String parentId, String level, String userId) throws Exception;

	/**
	 * Get a branch
     * @param branchId 机构Id
     * @param userId 用户Id
     * @return IAppBranch
	 */
    public IAppBranch getById(String branchId, String userId) throws Exception;
}
