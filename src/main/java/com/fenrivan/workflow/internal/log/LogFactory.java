/*
 * Declares how a named Log is obtained, leaving the logging backend to implementations.
 */
package com.fenrivan.workflow.internal.log;

public interface LogFactory {

  Log getLog(String name);
}
