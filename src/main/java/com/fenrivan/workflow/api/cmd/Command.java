/*
 * Serializable unit of work that produces a T from an Environment.
 */
package com.fenrivan.workflow.api.cmd;

import java.io.Serializable;

public interface Command<T> extends Serializable {

  T execute(Environment environment) throws Exception;

}
