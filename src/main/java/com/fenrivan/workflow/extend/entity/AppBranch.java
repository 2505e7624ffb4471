package com.fenrivan.workflow.extend.entity;

import com.fenrivan.workflow.identity.app.IAppBranch;

/**
 * 宿主系统表中的一行, 由 iBatis 填充, 也作为查询条件
 */
public class AppBranch implements IAppBranch {

	private String branchId;
	private String branchName;
	private String parentId;
	private String upOne;
	private String upTwo;
	private String upThree;
	private String upFour;
	private String upFive;

	public AppBranch() {
	}

	public AppBranch(String branchId, String branchName) {
		this.branchId = branchId;
		this.branchName = branchName;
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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getUpOne() {
		return upOne;
	}

	public void setUpOne(String upOne) {
		this.upOne = upOne;
	}

	public String getUpTwo() {
		return upTwo;
	}

	public void setUpTwo(String upTwo) {
		this.upTwo = upTwo;
	}

	public String getUpThree() {
		return upThree;
	}

	public void setUpThree(String upThree) {
		this.upThree = upThree;
	}

	public String getUpFour() {
		return upFour;
	}

	public void setUpFour(String upFour) {
		this.upFour = upFour;
	}

	public String getUpFive() {
		return upFive;
	}

	public void setUpFive(String upFive) {
		this.upFive = upFive;
	}
}
