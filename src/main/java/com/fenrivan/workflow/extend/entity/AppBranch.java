/*
 * A branch of the host system, exposed both through the workflow identity interfaces (getId,
 * getName, getUpXxxBranch) and through plain bean accessors that the mapping fills; the same
 * object also serves as a query condition.
 */
package com.fenrivan.workflow.extend.entity;

import com.fenrivan.workflow.api.identity.Branch;
import com.fenrivan.workflow.api.identity.Level;
import com.fenrivan.workflow.identity.app.IAppBranch;

/**
 * 宿主系统的一个机构, 由 iBatis 填充, 也作为查询条件(上级机构、用户)
 */
public class AppBranch implements IAppBranch, Branch, Level {

	private static final long serialVersionUID = 1L;

	private String branchId;
	private String branchName;
	private String parentId;
	private String upOne;
	private String upTwo;
	private String upThree;
	private String upFour;
	private String upFive;
	private String level;
	private String userId;

	public AppBranch() {
	}

	/**
	 * Only parentId and userId are set here; every other field stays null until filled.
	 */
	public AppBranch(String parentId, String userId) {
		this.parentId = parentId;
		this.userId = userId;
	}

	/**
	 * getId and getName return branchId and branchName under the Branch interface names; the bean
	 * getters further down return the same fields.
	 */
	public String getId() {
		return branchId;
	}

	public String getName() {
		return branchName;
	}

	/**
	 * Each getUpXxxBranch returns the matching upOne to upFive field; BranchService.resolve climbs
	 * levels by calling getUpOne repeatedly.
	 */
	public String getUpOneBranch() {
		return upOne;
	}

	public String getUpTwoBranch() {
		return upTwo;
	}

	public String getUpThreeBranch() {
		return upThree;
	}

	public String getUpFourBranch() {
		return upFour;
	}

	public String getUpFiveBranch() {
		return upFive;
	}

	public String getLevel() {
		return level;
	}

	/**
	 * level is writable so a loaded branch can carry the level it was found at.
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	public String getUserId() {
		return userId;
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
