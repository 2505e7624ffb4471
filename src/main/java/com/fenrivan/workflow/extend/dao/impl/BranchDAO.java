package com.fenrivan.workflow.extend.dao.impl;

import com.fenrivan.workflow.extend.entity.AppBranch;
import com.fenrivan.workflow.identity.app.IAppBranch;
import com.fenrivan.workflow.identity.dao.AbstractBaseDAO;
import com.fenrivan.workflow.identity.dao.IBranchDAO;

import java.util.List;

public class BranchDAO extends AbstractBaseDAO implements IBranchDAO
{
  @SuppressWarnings("unchecked")
  public List<IAppBranch> list(String parentId, String userId)
  {
    IAppBranch branch = new AppBranch(parentId, userId);
    // The parent id and user id travel to the "Branch.list" statement inside an AppBranch, so the mapped
    // statement reads them as that object's properties.
    return this.getSqlMapClientTemplate().queryForList("Branch.list", branch);
  }
  
  @Override
  public IAppBranch getById(String branchId)
  {
    // The cast fails fast with a ClassCastException if the statement maps to some other type.
    return (IAppBranch)this.getSqlMapClientTemplate().queryForObject("Branch.getById", branchId);
  }
}
