/*
 * Serves dictionary lists in two ways: list reads a named entry from the MBaseCache bean cache,
 * and listFromDB queries process variables through the injected IVarConfigDAO. Both ignore the
 * dataSource argument, and both print the stack trace and return null when the lookup throws.
 */
package com.fenrivan.workflow.extend.service.impl;

import app.oscache.MBaseCache;

import com.fenrivan.workflow.flex.interfaces.IDictionaryService;
import com.fenrivan.workflow.identity.dao.IVarConfigDAO;

import java.util.List;

public class DictionaryService implements IDictionaryService
{
  
  private IVarConfigDAO varconfigDAO;
  
  @SuppressWarnings("unchecked")
  public List list(String dataSource, String name)
  {
    
    List list = null;
    try
    {
      list = (List) MBaseCache.getCache().getBeanCache(name, 1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return list;
  }
  
  @SuppressWarnings("unchecked")
  public List listFromDB(String dataSource, String name)
  {
    return listFromDB(name);
  }
  
  public List listFromDB(String apptype)
  {
    try
    {
      // If the DAO was never injected, the resulting exception is caught below and null is
      // returned.
      return this.varconfigDAO.list(apptype);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public IVarConfigDAO getVarconfigDAO()
  {
    return varconfigDAO;
  }
  
  public void setVarconfigDAO(IVarConfigDAO varconfigDAO)
  {
    this.varconfigDAO = varconfigDAO;
  }
}
