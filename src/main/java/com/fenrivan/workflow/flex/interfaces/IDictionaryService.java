/*
 * Contract for reading named dictionary lists from cache or database.
 */
package com.fenrivan.workflow.flex.interfaces;

import java.util.List;

public interface IDictionaryService
{
  public List list(String dataSource, String name);
  
  public List listFromDB(String dataSource, String name);
}
