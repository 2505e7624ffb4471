/*
 * Stores the name of a node that hands work to people, a set of Expression objects and the owning
 * ProcessDefinitionImpl. It only keeps and returns these values and evaluates none of the
 * expressions itself. The fields are protected, so subclasses can read and assign them directly
 * instead of going through the accessors.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;

import java.io.Serializable;

/**
 * 可分配给人的节点定义: 名称、标题、描述, 办理人、候选人、候选组及其机构与级别的表达式
 */
public class AssignableDefinitionImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The name is fixed text, while title and description below are held as Expression objects.
	 */
	protected String name;
	protected Expression title;
	protected Expression description;
	/**
	 * This expression and the four candidate expressions below stay null unless their setters are
	 * called; nothing in this class supplies a default.
	 */
	protected Expression assigneeExpression;
	protected Expression candidateUsersExpression;
	protected Expression candidateGroupsExpression;
	protected Expression candidateBranchExpression;
	protected Expression candidateLevelExpression;
	/**
	 * A back-reference to the owning definition. The field is not transient, so serializing this
	 * object also tries to serialize the whole process definition it points to.
	 */
	protected ProcessDefinitionImpl processDefinition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Expression getTitle() {
		return title;
	}

	public void setTitle(Expression title) {
		this.title = title;
	}

	public Expression getDescription() {
		return description;
	}

	public void setDescription(Expression description) {
		this.description = description;
	}

	public Expression getAssigneeExpression() {
		return assigneeExpression;
	}

	public void setAssigneeExpression(Expression assigneeExpression) {
		this.assigneeExpression = assigneeExpression;
	}

	public Expression getCandidateUsersExpression() {
		return candidateUsersExpression;
	}

	public void setCandidateUsersExpression(Expression candidateUsersExpression) {
		this.candidateUsersExpression = candidateUsersExpression;
	}

	public Expression getCandidateGroupsExpression() {
		return candidateGroupsExpression;
	}

	public void setCandidateGroupsExpression(Expression candidateGroupsExpression) {
		this.candidateGroupsExpression = candidateGroupsExpression;
	}

	public Expression getCandidateBranchExpression() {
		return candidateBranchExpression;
	}

	public void setCandidateBranchExpression(Expression candidateBranchExpression) {
		this.candidateBranchExpression = candidateBranchExpression;
	}

	public Expression getCandidateLevelExpression() {
		return candidateLevelExpression;
	}

	public void setCandidateLevelExpression(Expression candidateLevelExpression) {
		this.candidateLevelExpression = candidateLevelExpression;
	}

	public ProcessDefinitionImpl getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinitionImpl processDefinition) {
		this.processDefinition = processDefinition;
	}
}
