/*
 * Looks up roles through the "Role.list" mapped statement and flattens each returned role into one
 * semicolon-joined string, so callers get plain text rows.
 */
package com.fenrivan.workflow.extend.dao.impl;

import com.fenrivan.workflow.extend.entity.AppRole;
import com.fenrivan.workflow.identity.app.IAppRole;
import com.fenrivan.workflow.identity.dao.AbstractBaseDAO;
import com.fenrivan.workflow.identity.dao.IGroupDAO;

import java.util.ArrayList;
import java.util.List;

public class GroupDAO extends AbstractBaseDAO implements IGroupDAO
{
  @SuppressWarnings("unchecked")
  public List<String> list(String branchId, String roleId, String userId)
  {
    // The three ids reach the statement as properties of an AppRole.
    IAppRole role = new AppRole(branchId, roleId, userId);
    List<IAppRole> roleList = this.getSqlMapClientTemplate().queryForList("Role.list", role);
    List<String> list = new ArrayList<String>();
    for (IAppRole approle : roleList)
    {
      // Each row reads "roleId;roleName;level", e.g. "r1;Auditor;2"; an empty query result gives
      // an empty list.
      list.add(approle.getRoleId() + ";" + approle.getRoleName() + ";" + approle.getLevel());
    }
    return list;
  }
}
