/*
 * Models a directed connection from a source activity to a destination activity, carrying an id,
 * display text, a type string and an optional condition. The destination setter is the only setter
 * with a side effect: it registers this transition as incoming on the destination. The source
 * setter only stores its value, so any outgoing bookkeeping on the source has to be done
 * elsewhere.
 */
package com.fenrivan.workflow.pvm.internal.model;

import com.fenrivan.workflow.api.model.Transition;

import java.io.Serializable;

/**
 * 两个节点之间的连线; id 是流程图上的标识, 记入实例走过的连线
 */
public class TransitionImpl implements Transition, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String idea;
	private String type;
	private ActivityImpl source;
	private ActivityImpl destination;
	private Condition complexCondition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIdea() {
		return idea;
	}

	public void setIdea(String idea) {
		this.idea = idea;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ActivityImpl getSource() {
		return source;
	}

	public void setSource(ActivityImpl source) {
		this.source = source;
	}

	public ActivityImpl getDestination() {
		return destination;
	}

	public void setDestination(ActivityImpl destination) {
		this.destination = destination;
		// A null destination throws NullPointerException here. Calling this again with a different
		// activity leaves the earlier activity's registration in place, because nothing here
		// undoes it.
		destination.addIncomingTransition(this);
	}

	public Condition getComplexCondition() {
		return complexCondition;
	}

	public void setComplexCondition(Condition complexCondition) {
		this.complexCondition = complexCondition;
	}

	public String toString() {
		// Shows only the name, so an unnamed transition prints as "transition(null)".
		return "transition(" + name + ")";
	}
}
