/*
 * Reads the host system's users, roles and branches through iBatis statements on the engine's
 * SqlMapClient and turns SQLException into WorkflowException. Lookups by user id and branch id
 * check UserCache and BranchCache first and store what the database returns. The list queries run
 * against the database on every call. Filters are passed as AppUser or AppRole objects, with the
 * unused constructor arguments set to null.
 */
package com.fenrivan.workflow.pvm.internal.identity.impl;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.identity.Branch;
import com.fenrivan.workflow.api.identity.Group;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.extend.entity.AppRole;
import com.fenrivan.workflow.extend.entity.AppUser;
import com.fenrivan.workflow.identity.app.IAppUser;
import com.fenrivan.workflow.pvm.internal.cache.BranchCache;
import com.fenrivan.workflow.pvm.internal.cache.UserCache;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.processengine.ProcessEngineImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.ibatis.sqlmap.client.SqlMapClient;

/**
 * 用 iBatis 的 User.list、Role.list、Branch.getById 语句读宿主系统的用户、角色和机构;
 * 用户与机构放在缓存里
 */
public class IdentitySessionImpl implements IdentitySession {

	private ProcessEngineImpl processEngine;

	public IdentitySessionImpl(ProcessEngineImpl processEngine) {
		this.processEngine = processEngine;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> list(String statement, Object parameter) {
		try {
			return processEngine.get(SqlMapClient.class).queryForList(statement, parameter);
		} catch (SQLException e) {
			throw new WorkflowException(statement + " failed: " + e.getMessage(), e);
		}
	}

	public User findUserById(String userId) {
		User user = UserCache.getCache().get(userId);
		if (user == null) {
			// On a cache miss, the first row of the user list filtered by id is used, and any
			// further rows are ignored.
			List<User> users = list("User.list", new AppUser(null, null, userId));
			if (users.isEmpty()) {
				// A missing user is not cached, so each later call queries again.
				return null;
			}
			user = users.get(0);
			UserCache.getCache().put(userId, user);
		}
		return user;
	}

	public List<User> findUsers() {
		return list("User.list", new AppUser());
	}

	public Branch findBranchById(String branchId) {
		Branch branch = BranchCache.getCache().get(branchId);
		if (branch == null) {
			try {
				branch = (Branch) processEngine.get(SqlMapClient.class).queryForObject("Branch.getById", branchId);
			} catch (SQLException e) {
				throw new WorkflowException("Branch.getById failed: " + e.getMessage(), e);
			}
			// Only found branches are cached, so a missing branch is queried again next time.
			if (branch != null) {
				BranchCache.getCache().put(branchId, branch);
			}
		}
		return branch;
	}

	public Branch findBranchByUserId(String userId) {
		User user = findUserById(userId);
		// The cast requires the user returned by User.list to implement IAppUser, which supplies
		// the branch id.
		return user == null ? null : findBranchById(((IAppUser) user).getBranchId());
	}

	public List<User> findUsersByGroup(String groupId, String branchId) {
		// The branch id goes in the first AppUser argument and the group id in the second, with
		// the user id slot null.
		return list("User.list", new AppUser(branchId, groupId, null));
	}

	public List<User> findUsersByGroupAndBranch(String groupId, String branchId) {
		// Runs the same query as findUsersByGroup.
		return findUsersByGroup(groupId, branchId);
	}

	public Group findGroupById(String groupId) {
		List<Group> groups = list("Role.list", new AppRole(null, groupId, null));
		// The first matching role, or null when there is none.
		return groups.isEmpty() ? null : groups.get(0);
	}

	public List<Group> findGroupsByUser(String userId) {
		return list("Role.list", new AppRole(null, null, userId));
	}

	public List<String> findGroupIdsByUser(String userId) {
		// Collects only the role ids, giving an empty list when the user has no roles.
		List<String> groupIds = new ArrayList<String>();
		for (Group group : findGroupsByUser(userId)) {
			groupIds.add(group.getId());
		}
		return groupIds;
	}
}
