package com.fenrivan.workflow.extend.entity;

import com.fenrivan.workflow.identity.app.IAppRole;

/**
 * 宿主系统表中的一行, 由 iBatis 填充, 也作为查询条件
 */
public class AppRole implements IAppRole {

	private String roleId;
	private String roleName;
	private String branchId;
	private String level;

	public AppRole() {
	}

	public AppRole(String branchId, String roleId, String roleName) {
		this.branchId = branchId;
		this.roleId = roleId;
		this.roleName = roleName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
