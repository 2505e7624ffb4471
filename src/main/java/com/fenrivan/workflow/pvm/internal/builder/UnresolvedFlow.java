/*
 * Pairs a transition with a destination that is held only by name.
 */
package com.fenrivan.workflow.pvm.internal.builder;

import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;

public class UnresolvedFlow {

  TransitionImpl transition; 
  String destinationName;
}
