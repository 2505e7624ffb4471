/*
 * A process instance or one path of it: id, key, state string, parent, owning instance and child
 * executions, with the possible state values given as string constants beside the accessors.
 */
package com.fenrivan.workflow.api;

import java.io.Serializable;
import java.util.Collection;

/**
 * 流程实例或其中的一条执行路径
 */
public interface Execution extends Serializable {

	String STATE_CREATED = "created";
	String STATE_ACTIVE_ROOT = "active_root";
	String STATE_ACTIVE_CONCURRENT = "active_concurrent";
	String STATE_INACTIVE_CONCURRENT_ROOT = "inactive_concurrent_root";
	String STATE_INACTIVE_JOIN = "inactive_join";
	String STATE_ENDED = "ended";
	String STATE_SUSPENDED = "suspended";

	String getId();

	String getKey();

	String getState();

	boolean isEnded();

	boolean isSuspended();

	String getProcessDefinitionId();

	Execution getParent();

	Execution getProcessInstance();

	Collection<? extends Execution> getExecutions();
}
