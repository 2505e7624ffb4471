/*
 * Behaviour that supplies the name of a form resource.
 */
package com.fenrivan.workflow.pvm.internal.task;

public interface FormBehaviour {

  String getFormResourceName();


}
