/*
 * Contract for reading workflow configuration: process variables, approve URLs and task forms as
 * IForm lists, approve ideas, and a field map.
 */
package com.fenrivan.workflow.flex.interfaces;

import com.fenrivan.workflow.pvm.internal.sys.IVar;
import com.fenrivan.workflow.pvm.internal.task.IApproveIdea;
import com.fenrivan.workflow.pvm.internal.task.IForm;

import java.util.List;
import java.util.Map;

public interface IConfigService
{
  public List<IVar> getProcessVar();
  
  public List<IForm> getApproveUrl();
  
  public List<IForm> getTaskForm();
  
  public List<IApproveIdea> getApproveIdea();
  
  public Map<String, String> getFields();
}
