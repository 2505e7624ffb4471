/*
 * Reads workflow configuration held behind SysConfig's static accessors. Each list getter copies
 * the values of a SysConfig map into a new ArrayList, in that map's iteration order. Callers can
 * change the list without altering the map. getFields returns SysConfig's field map as it comes.
 */
package com.fenrivan.workflow.flex.service;

import com.fenrivan.workflow.SysConfig;
import com.fenrivan.workflow.flex.interfaces.IConfigService;
import com.fenrivan.workflow.pvm.internal.sys.IVar;
import com.fenrivan.workflow.pvm.internal.task.IApproveIdea;
import com.fenrivan.workflow.pvm.internal.task.IForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程变量配置 流程变量管理
 */
public class ConfigService implements IConfigService
{
  
  public Map<String, String> getFields()
  {
    return SysConfig.getSysConfig().getFields();
  }
  
  public List<IVar> getProcessVar()
  {
    Map<String, IVar> map = SysConfig.getProcessVar().getVars();
    return new ArrayList<IVar>(map.values());
  }
  
  public List<IForm> getApproveUrl()
  {
    Map<String, IForm> map = SysConfig.getApproveUrl().getForms();
    
    return new ArrayList<IForm>(map.values());
  }
  
  public List<IForm> getTaskForm()
  {
    Map<String, IForm> map = SysConfig.getTaskForm().getForms();
    return new ArrayList<IForm>(map.values());
  }
  
  public List<IApproveIdea> getApproveIdea()
  {
    Map<String, IApproveIdea> map = SysConfig.getApproveIdea().getApproveIdeas();
    return new ArrayList<IApproveIdea>(map.values());
  }
  
}
