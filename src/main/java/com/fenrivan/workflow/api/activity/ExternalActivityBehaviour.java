/*
 * Extends ActivityBehaviour with a callback that receives a named signal and its parameters.
 */
package com.fenrivan.workflow.api.activity;

import java.util.Map;

public interface ExternalActivityBehaviour extends ActivityBehaviour {

  void signal(ActivityExecution execution, String signalName,
      Map<String, ?> parameters) throws Exception;

}
