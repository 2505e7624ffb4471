package com.fenrivan.workflow.identity.app;

/**
 * RoleBean接口,定义了角色信息.<br>
 */
public interface IAppRole {
    /**
     * ID
     */
    String getRoleId();

    /**
     * 名称
     */
    String getRoleName();

    /**
     * 机构Id
     */
    String getBranchId();

    /**
     * 级别
     */
    String getLevel();
}
