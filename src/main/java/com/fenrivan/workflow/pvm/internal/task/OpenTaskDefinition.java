/*
 * Marker interface with no methods.
 */
package com.fenrivan.workflow.pvm.internal.task;

public interface OpenTaskDefinition {

}
