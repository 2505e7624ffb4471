/*
 * A user of the host system exposed as a workflow user: getId and getName return userId and
 * userName, while branch and role fields come from the bean setters or from the condition
 * constructor.
 */
package com.fenrivan.workflow.extend.entity;

import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.identity.app.IAppUser;

/**
 * 宿主系统的一个用户, 由 iBatis 填充, 也作为查询条件(机构、角色、用户id)
 */
public class AppUser implements IAppUser, User {

	private String userId;
	private String userName;
	private String branchId;
	private String branchName;
	/**
	 * Roles are held as one string each for ids and names, not as a list.
	 */
	private String roleIds;
	private String roleNames;

	public AppUser() {
	}

	/**
	 * Condition form: only branchId, roleIds and userId are set, userName and branchName stay
	 * null.
	 */
	public AppUser(String branchId, String roleIds, String userId) {
		this.branchId = branchId;
		this.roleIds = roleIds;
		this.userId = userId;
	}

	public String getId() {
		return userId;
	}

	public String getName() {
		return userName;
	}

	/**
	 * Always null; this user type keeps no email field.
	 */
	public String getEmail() {
		return null;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}
}
