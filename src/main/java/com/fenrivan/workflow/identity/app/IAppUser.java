package com.fenrivan.workflow.identity.app;

/**
 * UserBean接口,定义了用户信息.<br>
 */
public interface IAppUser {

	/**
	 * ID
	 */
	public String getUserId();
	
	/**
	 * 机构名称
	 */
	public String getBranchName();

    /**
     * 用户名称
     */
	public String getUserName();

	/**
	 * 机构ID
	 */
	public String getBranchId();
	
	/**
	 * 用户角色IDs
	 */
	public String getRoleIds();

	/**
	 * 用户角色names
	 */
	public String getRoleNames();
}
