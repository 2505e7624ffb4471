/*
 * Fetches users through the "User.list" mapped statement, with the branch, role and user ids
 * wrapped in an AppUser, and returns each match as one semicolon-joined string.
 */
package com.fenrivan.workflow.extend.dao.impl;

import com.fenrivan.workflow.extend.entity.AppUser;
import com.fenrivan.workflow.identity.app.IAppUser;
import com.fenrivan.workflow.identity.dao.AbstractBaseDAO;
import com.fenrivan.workflow.identity.dao.IUserDAO;

import java.util.ArrayList;
import java.util.List;

public class UserDAO extends AbstractBaseDAO implements IUserDAO
{
  @SuppressWarnings("unchecked")
  public List<String> list(String branchId, String roleId, String userId)
  {
    IAppUser user = new AppUser(branchId, roleId, userId);
    List<IAppUser> list = this.getSqlMapClientTemplate().queryForList("User.list", user);
    List<String> result = new ArrayList<String>();
    for (IAppUser appuser : list)
    {
      // Each row reads "userId;userName;branchName", e.g. "u7;userA;Sales"; no matches give an
      // empty list.
      result.add(appuser.getUserId() + ";" + appuser.getUserName() + ";" + appuser.getBranchName());
    }
    return result;
  }
}
