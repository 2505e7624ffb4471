/*
 * Contract for listing, deploying and deleting process definitions. Every method takes a data
 * source name, and the write methods report their outcome as a String.
 */
package com.fenrivan.workflow.flex.interfaces;

import java.util.List;

public interface IProcessService
{
  public List<String> list(String dataSource);
  
  public String saveOrUpdate(String dataSource, String processKey, String value);
  
  public String saveAll(String dataSource, String processKey, String description, String value);
  
  public String addProcess(String dataSource, String processKey, String value);
  
  public String deleteProcess(String dataSource, String deploymentId);
  
  public String deleteProcesses(String dataSource, String deploymentIds);
}
