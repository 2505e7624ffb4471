/*
 * Holds one node of a process graph: its type string, the behaviour that runs when an execution
 * enters it, and its outgoing and incoming transitions. New transitions are made through
 * createOutgoingTransition, which sets this activity as the source and keeps list order. That
 * order matters because the first outgoing transition is the default exit and name lookups return
 * the first match. An execution reads the node through getActivityBehaviour and picks an exit with
 * the find methods.
 */
package com.fenrivan.workflow.pvm.internal.model;

import com.fenrivan.workflow.api.activity.ActivityBehaviour;
import com.fenrivan.workflow.api.model.Activity;
import com.fenrivan.workflow.api.model.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程图中的节点: 类型、行为和出入连线
 */
public class ActivityImpl extends ScopeElementImpl implements Activity {

	private static final long serialVersionUID = 1L;

	private String type;
	private ActivityBehaviour activityBehaviour;
	/**
	 * Insertion order is kept: index 0 is the default exit, and the find methods scan from the
	 * front.
	 */
	private List<TransitionImpl> outgoingTransitions = new ArrayList<TransitionImpl>();
	private List<TransitionImpl> incomingTransitions = new ArrayList<TransitionImpl>();

	/** 新建一条从本节点出发的连线 */
	public TransitionImpl createOutgoingTransition() {
		TransitionImpl transition = new TransitionImpl();
		transition.setSource(this);
		outgoingTransitions.add(transition);
		return transition;
	}

	void addIncomingTransition(TransitionImpl transition) {
		incomingTransitions.add(transition);
	}

	public List<? extends Transition> getOutgoingTransitions() {
		return outgoingTransitions;
	}

	/** 改为给定连线的副本, 它们从本节点出发, 去往原来的目标 */
	public void setOutgoingTransitions(List<TransitionImpl> transitions) {
		// A new list is assigned before the loop, so passing this activity's own current list
		// works: the old list is read while the copies go into the new one.
		outgoingTransitions = new ArrayList<TransitionImpl>();
		for (TransitionImpl transition : transitions) {
			TransitionImpl copy = createOutgoingTransition();
			copy.setId(transition.getId());
			copy.setName(transition.getName());
			copy.setType(transition.getType());
			copy.setComplexCondition(transition.getComplexCondition());
			copy.setDestination(transition.getDestination());
		}
	}

	public List<TransitionImpl> getIncomingTransitions() {
		return incomingTransitions;
	}

	/** 该名称的出口连线; 名称为null时取无名连线 */
	public TransitionImpl findOutgoingTransition(String transitionName) {
		for (TransitionImpl transition : outgoingTransitions) {
			// Only the first match is returned. A null name matches only a transition whose name
			// is also null, so "approve" never matches an unnamed transition.
			if (transitionName == null ? transition.getName() == null : transitionName.equals(transition.getName())) {
				return transition;
			}
		}
		return null;
	}

	public TransitionImpl getOutgoingTransition(String transitionName) {
		return findOutgoingTransition(transitionName);
	}

	/** 缺省出口: 第一条连线 */
	public TransitionImpl getDefaultOutgoingTransition() {
		// Returns null, not an exception, when the activity has no exits.
		return outgoingTransitions.isEmpty() ? null : outgoingTransitions.get(0);
	}

	public TransitionImpl findDefaultTransition() {
		return getDefaultOutgoingTransition();
	}

	public TransitionImpl findFirstForwardTransition() {
		for (TransitionImpl transition : outgoingTransitions) {
			// The type must equal "forward" exactly, with case respected; a null type never
			// matches.
			if ("forward".equals(transition.getType())) {
				return transition;
			}
		}
		return null;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ActivityBehaviour getActivityBehaviour() {
		return activityBehaviour;
	}

	public void setActivityBehaviour(ActivityBehaviour activityBehaviour) {
		this.activityBehaviour = activityBehaviour;
	}

	public String toString() {
		return "activity(" + name + ")";
	}
}
