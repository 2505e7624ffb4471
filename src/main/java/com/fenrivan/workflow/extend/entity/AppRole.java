/*
 * A role of the host system exposed as a workflow group: getId and getName return roleId and
 * roleName, and the bean accessors let the mapping fill it or a caller use it as a query
 * condition.
 */
package com.fenrivan.workflow.extend.entity;

import com.fenrivan.workflow.api.identity.Group;
import com.fenrivan.workflow.identity.app.IAppRole;

/**
 * 宿主系统的一个角色, 由 iBatis 填充, 也作为查询条件(机构、角色id、拥有它的用户)
 */
public class AppRole implements IAppRole, Group {

	private String roleId;
	private String roleName;
	private String branchId;
	private String level;
	private String userId;

	public AppRole() {
	}

	/**
	 * Condition form: only branchId, roleId and userId are set, name and level stay null.
	 */
	public AppRole(String branchId, String roleId, String userId) {
		this.branchId = branchId;
		this.roleId = roleId;
		this.userId = userId;
	}

	public String getId() {
		return roleId;
	}

	public String getName() {
		return roleName;
	}

	/**
	 * Always "role", whatever the fields hold, so every AppRole reports the same group type.
	 */
	public String getType() {
		return "role";
	}

	/**
	 * userId has no setter; only the condition constructor gives it a value.
	 */
	public String getUserId() {
		return userId;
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
