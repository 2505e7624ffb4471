/*
 * Adds to the public process definition its start activity and the lookup of an activity by name.
 */
package com.fenrivan.workflow.pvm.internal.model;

import com.fenrivan.workflow.api.ProcessDefinition;

/**
 * 可查看节点的流程定义
 */
public interface OpenProcessDefinition extends ProcessDefinition {

	ActivityImpl getInitial();

	ActivityImpl findActivity(String activityName);
}
