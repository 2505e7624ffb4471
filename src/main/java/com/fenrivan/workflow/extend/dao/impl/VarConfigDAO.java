/*
 * Loads process variable definitions for one application type by passing that type string as the
 * only parameter of "ProcessVar.list".
 */
package com.fenrivan.workflow.extend.dao.impl;

import com.fenrivan.workflow.identity.dao.AbstractBaseDAO;
import com.fenrivan.workflow.identity.dao.IVarConfigDAO;
import com.fenrivan.workflow.pvm.internal.sys.IVar;

import java.util.List;

public class VarConfigDAO extends AbstractBaseDAO implements IVarConfigDAO
{
  @SuppressWarnings("unchecked")
  public List<IVar> list(String apptype)
  {
    return this.getSqlMapClientTemplate().queryForList("ProcessVar.list", apptype);
  }
}
