/*
 * Joins ClientExecution and OpenProcessInstance, adding start with or without an initial name.
 */
package com.fenrivan.workflow.pvm.internal.client;

import com.fenrivan.workflow.api.model.OpenProcessInstance;

public interface ClientProcessInstance extends ClientExecution, OpenProcessInstance {

  void start();

  void start(String initialName);
}
