/*
 * Answers user and group lookups by passing each call on to an IdentitySession, which
 * setIdentitySession must supply before any lookup runs. Only the filtering findUsers has logic of
 * its own: it loads every user from the session and filters the list in memory by id list and
 * name.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import com.fenrivan.workflow.api.IdentityService;
import com.fenrivan.workflow.api.identity.Group;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 身份服务, 经由引擎的身份会话
 */
public class IdentityServiceImpl extends AbstractServiceImpl implements IdentityService {

	/**
	 * Every lookup dereferences this field, so calling a lookup before setIdentitySession throws
	 * NullPointerException.
	 */
	private IdentitySession identitySession;

	public void setIdentitySession(IdentitySession identitySession) {
		this.identitySession = identitySession;
	}

	public User findUserById(String userId) {
		return identitySession.findUserById(userId);
	}

	public List<User> findUsers() {
		return identitySession.findUsers();
	}

	/** 用户id在逗号分隔的列表中(列表为空时不限)且姓名含有给定文字(为空时不限)的用户 */
	public List<User> findUsers(String userIds, String userName) {
		// A null ids list means no id filter. For example "u1,u2" becomes [u1, u2]. The parts are
		// not trimmed, so "u1, u2" holds " u2", which only matches an id that starts with a space.
		List<String> ids = StringUtil.isEmpty(userIds) ? null : Arrays.asList(userIds.split(","));
		List<User> users = new ArrayList<User>();
		for (User user : identitySession.findUsers()) {
			// A user with a null name never passes a non-empty name filter. The name test is a
			// case-sensitive substring match: "Li" matches "Li Wei" but not "li wei".
			if ((ids == null || ids.contains(user.getId())) && (StringUtil.isEmpty(userName) || (user.getName() != null && user.getName().contains(userName)))) {
				users.add(user);
			}
		}
		return users;
	}

	public Group findGroupById(String groupId) {
		return identitySession.findGroupById(groupId);
	}

	public List<Group> findGroupsByUser(String userId) {
		return identitySession.findGroupsByUser(userId);
	}

	public List<String> findGroupIdsByUser(String userId) {
		return identitySession.findGroupIdsByUser(userId);
	}
}
