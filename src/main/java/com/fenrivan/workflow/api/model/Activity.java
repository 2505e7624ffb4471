/*
 * A node of the process graph with its name, type, description and its incoming and outgoing
 * transitions.
 */
package com.fenrivan.workflow.api.model;

import java.util.List;

/**
 * 流程图中的一个节点
 */
public interface Activity {

	String getName();

	String getType();

	String getDescription();

	List<? extends Transition> getOutgoingTransitions();

	List<? extends Transition> getIncomingTransitions();

	Transition getDefaultOutgoingTransition();

	/** 该名称的出口连线, 名称为null时取无名连线 */
	Transition findOutgoingTransition(String transitionName);
}
