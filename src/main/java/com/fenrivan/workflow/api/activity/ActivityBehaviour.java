/*
 * Declares the one callback that runs an activity against its execution.
 */
package com.fenrivan.workflow.api.activity;

import java.io.Serializable;

public interface ActivityBehaviour extends Serializable {

  void execute(ActivityExecution execution) throws Exception;

}
