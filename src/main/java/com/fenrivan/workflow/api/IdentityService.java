package com.fenrivan.workflow.api;

import com.fenrivan.workflow.api.identity.Group;
import com.fenrivan.workflow.api.identity.User;

import java.util.List;

/**
 * API interface for identity operations, such as searching for users and groups.
 * 
 */
public interface IdentityService {
	/**
	 * Looks up a single user by id; the other lookups here return lists of users or groups.
	 */
	User findUserById(String userId);

	List<User> findUsers();

	/**
	 * Takes the ids as one string rather than a list, so callers pass them packed together with
	 * the name filter.
	 */
	List<User> findUsers(String userIds, String userName);

	Group findGroupById(String groupId);

	List<Group> findGroupsByUser(String userId);

	List<String> findGroupIdsByUser(String userId); 
}
