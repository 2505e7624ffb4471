package com.fenrivan.workflow.identity.dao;

import java.util.List;

/**
 * User dao.
 */
public interface IUserDAO {
    /**
     * Get Group Users
     * @param branchId branchId
     * @param roleId roleId
     * @param userId userId
     * @return List<String>
     */
    public List<String> list(String branchId, String roleId, String userId);
}
