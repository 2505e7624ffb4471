/*
 * Holds a parent ActivityBuilder and the activity it was building at construction time, so
 * behaviour settings act on that activity; endBehaviour hands back the parent to continue the
 * chain.
 */
package com.fenrivan.workflow.pvm.internal.builder;

import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;

public class ActivityBehaviourBuilder {

  protected ActivityBuilder activityBuilder;
  protected ActivityImpl activity;

  public ActivityBehaviourBuilder(ActivityBuilder activityBuilder) {
    this.activityBuilder = activityBuilder;
    this.activity = activityBuilder.activity;
  }

  public ActivityBuilder endBehaviour() {
    return activityBuilder;
  }
}
