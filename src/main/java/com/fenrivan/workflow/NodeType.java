/*
 * Names the node kinds a process definition can hold as string constants, from start through task,
 * sign task, decision, fork, join, foreach and sub-process to end.
 */
package com.fenrivan.workflow;

/**
 * 节点类型
 *
 */
public final class NodeType {
	
	public static final String START = "start";
	public static final String TASK = "task";
	public static final String SIGNTASK = "signtask";
	public static final String DECISION = "decision";
	public static final String FORK = "fork";
	public static final String JOIN = "join";
	public static final String FOREACH = "foreach";
	public static final String SUBPROCESS = "sub-process";
	public static final String END = "end";

	//constructor
	private NodeType(){}
}
