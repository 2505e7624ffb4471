/*
 * Declares one hook that takes an action object and returns a Boolean result.
 */
package com.fenrivan.workflow.internal;

public interface SecurityService {
  public Boolean doPrivilege(Object action);
}
