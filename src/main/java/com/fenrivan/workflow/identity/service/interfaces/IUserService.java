package com.fenrivan.workflow.identity.service.interfaces;

import java.util.List;

/**
 * User Service.
 */
public interface IUserService {
	/**
	 * Get Group Users
     * @param branchId 机构Id
     * @param roleId 角色Id
     * @param level 1:同级,2:一级,3:二级
     * @param operator user id
     * @return List<String>
	 */
    public List<String> list(String branchId, String roleId, String level, String operator) throws Exception;
}
