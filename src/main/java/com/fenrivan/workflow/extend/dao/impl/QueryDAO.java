/*
 * Runs workflow queries through iBATIS mapped statements. Each of the three list methods passes
 * its criteria object straight to a ".list" statement. Each getCount overload sends the same kind
 * of object to the matching ".list.count" statement. QueryService calls getCount first and then
 * the list method with the same criteria object.
 */
package com.fenrivan.workflow.extend.dao.impl;

import app.base.BaseIbatisDao;
import app.base.DAOException;

import com.fenrivan.workflow.identity.dao.IQueryDAO;
import com.fenrivan.workflow.query.domain.WorkflowActivity;
import com.fenrivan.workflow.query.domain.WorkflowInstance;
import com.fenrivan.workflow.query.domain.WorkflowTask;

import java.util.List;

public class QueryDAO extends BaseIbatisDao implements IQueryDAO
{
  
  @SuppressWarnings("unchecked")
  public List<WorkflowActivity> listActivity(WorkflowActivity workflowActivity) throws DAOException
  {
    return this.getSqlMapClientTemplate().queryForList("WorkflowActivity.list",
        workflowActivity);
  }
  
  @SuppressWarnings("unchecked")
  public List<WorkflowInstance> listInstance(WorkflowInstance workflowInstance)
  {
    return this.getSqlMapClientTemplate().queryForList("WorkflowInstance.list",
        workflowInstance);
  }
  
  @SuppressWarnings("unchecked")
  public List<WorkflowTask> listTask(WorkflowTask workflowTask)
  {
    return this.getSqlMapClientTemplate().queryForList("WorkflowTask.list", workflowTask);
  }
  
  public int getCount(WorkflowActivity workflowActivity) throws DAOException
  {
    int count = 0;
    try
    {
      // The count statement's Integer result is unboxed here, so a null result or any query error
      // ends up in the catch below.
      count = (Integer) this.getSqlMapClientTemplate().queryForObject("WorkflowActivity.list.count", workflowActivity);
    }
    catch (Exception e)
    {
      log.error(e);
      // Any failure is logged and rethrown as a DAOException that carries only the message text,
      // not the original exception.
      throw new DAOException(e.getMessage());
    }
    return count;
  }
  
  public int getCount(WorkflowTask workflowTask) throws DAOException
  {
    int count = 0;
    try
    {
      count = (Integer) this.getSqlMapClientTemplate().queryForObject("WorkflowTask.list.count", workflowTask);
    }
    catch (Exception e)
    {
      log.error(e);
      throw new DAOException(e.getMessage());
    }
    return count;
  }
  
  public int getCount(WorkflowInstance workflowInstance) throws DAOException
  {
    int count = 0;
    try
    {
      count = (Integer) this.getSqlMapClientTemplate().queryForObject("WorkflowInstance.list.count",
          workflowInstance);
    }
    catch (Exception e)
    {
      log.error(e);
      throw new DAOException(e.getMessage());
    }
    return count;
  }
  
}
