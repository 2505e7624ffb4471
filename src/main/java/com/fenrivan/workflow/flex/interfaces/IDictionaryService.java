package com.fenrivan.workflow.flex.interfaces;

import java.util.List;

/**
 * Dictionary lookup by data source and name, cached or read from the database.
 */
public abstract interface IDictionaryService
{
  public abstract List list(String paramString1, String paramString2);
  
  public abstract List listFromDB(String paramString1, String paramString2);
}
