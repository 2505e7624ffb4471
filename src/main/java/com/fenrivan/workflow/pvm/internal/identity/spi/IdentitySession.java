/*
 * Lookups the engine uses for users, groups (roles) and branches; EnvironmentImpl.get returns the
 * engine's identity session when asked for this type.
 */
package com.fenrivan.workflow.pvm.internal.identity.spi;

import com.fenrivan.workflow.api.identity.Branch;
import com.fenrivan.workflow.api.identity.Group;
import com.fenrivan.workflow.api.identity.User;

import java.util.List;

/**
 * 引擎读取用户、角色(组)和机构的地方
 */
public interface IdentitySession {

	User findUserById(String userId);

	List<User> findUsers();

	Branch findBranchById(String branchId);

	Branch findBranchByUserId(String userId);

	/** 机构下属于该组的用户; 机构为空时不限机构 */
	List<User> findUsersByGroup(String groupId, String branchId);

	List<User> findUsersByGroupAndBranch(String groupId, String branchId);

	Group findGroupById(String groupId);

	List<Group> findGroupsByUser(String userId);

	List<String> findGroupIdsByUser(String userId);
}
