/*
 * Subclasses the JDK logging console handler unchanged, under this package's name.
 */
package com.fenrivan.workflow.internal.log;

public class ConsoleHandler extends java.util.logging.ConsoleHandler {
  
}
