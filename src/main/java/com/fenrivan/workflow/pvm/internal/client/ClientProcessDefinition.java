/*
 * Extends OpenProcessDefinition with factories for process instances. The create methods return a
 * ClientProcessInstance, optionally given a business key, variables or a super execution. The
 * start methods return a ClientProcessInstance, or a ClientExecution when given a business key.
 */
package com.fenrivan.workflow.pvm.internal.client;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.pvm.internal.model.OpenProcessDefinition;

import java.util.Map;

public interface ClientProcessDefinition extends OpenProcessDefinition {

  ClientProcessInstance createProcessInstance();

  ClientProcessInstance createProcessInstance(String businessKey);

  ClientProcessInstance createProcessInstance(String businessKey,
      Map<String, ?> variables);

  ClientProcessInstance createProcessInstance(String businessKey,
      Execution superExecution);

  ClientProcessInstance startProcessInstance();

  ClientProcessInstance startProcessInstanceByInitial(String initialName);

  ClientExecution startProcessInstance(String businessKey);

  ClientExecution startProcessInstanceByInitial(String initialName,
      String businessKey);
}
