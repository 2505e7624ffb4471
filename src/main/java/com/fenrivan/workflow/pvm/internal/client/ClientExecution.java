/*
 * Adds the calls a client uses to drive an execution to OpenExecution: ending it, signalling it
 * with any mix of signal name, variables and sub-process execution, and suspending or resuming it.
 */
package com.fenrivan.workflow.pvm.internal.client;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.model.OpenExecution;

import java.util.Map;

public interface ClientExecution extends OpenExecution {

  void end();

  void end(String endActivityId);

  void signal();

  void signal(String signalName);

  void signal(Map<String, ?> variables);

  void signal(String signalName, Map<String, ?> variables);

  void signal(Execution subProcess);

  void signal(String signalName, Execution subProcess);

  void signal(Map<String, ?> variables, Execution subProcess);

  void signal(String signalName, Map<String, ?> variables, Execution subProcess);

  void suspend();

  void resume();
}
