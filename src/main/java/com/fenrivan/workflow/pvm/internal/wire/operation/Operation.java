/*
 * Contract for a serializable step that applies itself to an object with the help of a wire
 * context.
 */
package com.fenrivan.workflow.pvm.internal.wire.operation;

import com.fenrivan.workflow.pvm.internal.wire.WireContext;

import java.io.Serializable;

public interface Operation extends Serializable {
  public void apply(Object object, WireContext wireContext);
}
