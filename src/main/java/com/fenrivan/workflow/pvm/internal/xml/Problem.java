/*
 * Read-only parse problem with resource, message, severity, cause and line and column.
 */
package com.fenrivan.workflow.pvm.internal.xml;

public interface Problem
{
  String getResource();

  String getMsg();

  String getSeverity();

  Throwable getCause();

  int getLine();

  int getColumn();
}
