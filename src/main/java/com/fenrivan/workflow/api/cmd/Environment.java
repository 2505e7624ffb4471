/*
 * Looks up objects either by string key or by type.
 */
package com.fenrivan.workflow.api.cmd;

public interface Environment {

  Object get(String key);

  <T> T get(Class<T> type);

}
