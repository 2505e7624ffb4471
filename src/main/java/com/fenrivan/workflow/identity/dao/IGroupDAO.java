package com.fenrivan.workflow.identity.dao;

import java.util.List;

/**
 * Branch Group dao.
 */
public interface IGroupDAO {
    /**
     * Get Group Users
     *
     * @param branchId branchId
     * @param roleId roleId
     * @param userId userId
     * @return List<String>
     */
    public List<String> list(String branchId, String roleId, String userId);
}
