/*
 * Base for wire operations that gives each one a persistence id and version field.
 */
package com.fenrivan.workflow.pvm.internal.wire.operation;

public abstract class AbstractOperation implements Operation {
  
  protected long dbid;
  protected int dbversion;
  
  public long getDbid() {
    return dbid;
  }
}
