/*
 * Extends OpenExecution with the moves an activity can make: wait, take a transition, run an
 * action, end, reprioritise.
 */
package com.fenrivan.workflow.api.activity;

import com.fenrivan.workflow.api.model.OpenExecution;

public interface ActivityExecution extends OpenExecution {

  String getActivityName();

  void waitForSignal();

  void takeDefaultTransition();

  void take(String transitionName);

  void execute(String actionName);

  void end();

  void end(String endState);

  void setPriority(int priority);
}
