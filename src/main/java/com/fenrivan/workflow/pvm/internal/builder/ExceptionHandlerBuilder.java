/*
 * Helps configure an ExceptionHandlerImpl by recording the handled exception type by class name
 * and registering listeners given either as objects or as wire descriptors.
 */
package com.fenrivan.workflow.pvm.internal.builder;

import com.fenrivan.workflow.api.listener.EventListener;
import com.fenrivan.workflow.pvm.internal.model.ExceptionHandlerImpl;
import com.fenrivan.workflow.pvm.internal.wire.Descriptor;

public class ExceptionHandlerBuilder {

  /**
   * Must be assigned before any method runs, because every method dereferences it.
   */
  protected ExceptionHandlerImpl exceptionHandler;
  
  protected void setExceptionClass(Class<? extends Throwable> exceptionType) {
    exceptionHandler.setExceptionClassName(exceptionType.getName());
  }

  protected void addListener(EventListener eventListener) {
    exceptionHandler.createEventListenerReference(eventListener);
  }

  protected void addListener(Descriptor descriptor) {
    exceptionHandler.createEventListenerReference(descriptor);
  }
}
