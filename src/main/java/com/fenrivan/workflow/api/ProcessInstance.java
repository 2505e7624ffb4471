package com.fenrivan.workflow.api;

/**
 * represents one execution of a {@link ProcessDefinition}.
 * 
 */
public interface ProcessInstance extends Execution {

}
