package com.fenrivan.workflow.flex.interfaces;

import java.util.List;

/**
 * Process-definition operations; most return a status string or a deployment id instead of
 * throwing.
 */
public abstract interface IProcessService
{
  public abstract List<String> list(String paramString);
  
  public abstract String saveOrUpdate(String paramString1, String paramString2, String paramString3);
  
  public abstract String saveAll(String paramString1, String paramString2, String paramString3, String paramString4);
  
  public abstract String addProcess(String paramString1, String paramString2, String paramString3);
  
  public abstract String deleteProcess(String paramString1, String paramString2);
  
  public abstract String deleteProcesses(String paramString1, String paramString2);
}
