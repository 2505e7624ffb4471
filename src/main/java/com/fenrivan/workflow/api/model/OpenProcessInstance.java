package com.fenrivan.workflow.api.model;

import com.fenrivan.workflow.api.ProcessInstance;

/**
 * 
 *         打开流程实例
 */
public interface OpenProcessInstance extends OpenExecution, ProcessInstance {
}
