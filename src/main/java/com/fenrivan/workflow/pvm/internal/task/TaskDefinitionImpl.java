/*
 * Holds the configuration of one task node and turns parts of it into run-time values. Assignee,
 * candidate users and candidate groups come from expressions inherited from
 * AssignableDefinitionImpl. With no execution the raw expression text is returned. Otherwise text
 * that WF.isExpr accepts is evaluated against the execution, and any other text is returned as a
 * literal. Forms and approval ideas are kept as lists and rendered lazily into two cache fields,
 * formsValue and defaultApproveIdea, which are built on first use and then returned unchanged; the
 * remaining fields are plain properties.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TaskDefinitionImpl extends AssignableDefinitionImpl {

	private static final long serialVersionUID = 1L;
	protected String dueDateDescription;
	/**
	 * Starts as an empty list, so it is null only if setSubTaskDefinitions is given null.
	 */
	protected List<TaskDefinitionImpl> subTaskDefinitions = new ArrayList<TaskDefinitionImpl>();
	protected int priority = 0;
	protected List<IForm> forms;
	/**
	 * Cache for getFormsValue: once non-null it is returned as is, and setForms does not reset it.
	 */
	protected String formsValue;
	protected List<IWFApproveIdea> approveIdeas;
	/**
	 * Cache for getDefaultApproveIdea, filled by the first successful parse; setApproveIdeas does
	 * not reset it.
	 */
	protected List<IApproveIdea> defaultApproveIdea;
	/**
	 * Read as a level: 0 or less passes neither check, 1 makes isAssignNextUser true only, and 2
	 * or more also makes mustAssignNextUser true.
	 */
	protected int isAssignNextUser;

	protected String noExecutorResult;
	protected String approveUrl;
	protected String appForm;
	protected String viewHistory;
	protected String defaultRollbackNode;
	protected String couldRollback;
	protected String approveByLast;
	protected String skipWhileSame;
	protected Expression copyUserExpression;
	protected Expression copyGroupExpression;
	protected Expression copyBranchExpression;
	protected String noticeListenerClass;

	/**
	 * 任务的优先级
	 * 
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * 任务的优先级
	 * 
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * With an execution, text that WF.isExpr accepts is evaluated and the result is cast to
	 * String, so a non-String result throws ClassCastException. Other text comes back unchanged,
	 * and a null execution skips evaluation so callers can read the configured text.
	 */
	public String getAssignee(ExecutionImpl execution) {
		if (assigneeExpression != null) {
			if (execution == null) {
				return assigneeExpression.getExpressionString();
			}
			String exprStringValue = assigneeExpression.getExpressionString();
			if (WF.isExpr(exprStringValue)) {
				return (String) assigneeExpression.evaluate(execution);
			}
			return exprStringValue;
		}
		return null;
	}

	/**
	 * Same three-way rule as getAssignee, applied to candidateUsersExpression.
	 */
	public String getCandidateUsers(ExecutionImpl execution) {
		if (candidateUsersExpression != null) {
			if (execution == null) {
				return candidateUsersExpression.getExpressionString();
			}
			String exprStringValue = candidateUsersExpression
					.getExpressionString();
			if (WF.isExpr(exprStringValue)) {
				return (String) candidateUsersExpression.evaluate(execution);
			}
			return exprStringValue;
		}
		return null;
	}

	/**
	 * Prefers the assignee and uses candidate users only when getAssignee returns null, so an
	 * assignee expression that evaluates to null also falls through to the candidates.
	 */
	public String getUsers(ExecutionImpl execution) {
		String assignee = this.getAssignee(execution);
		if (assignee == null) {
			return this.getCandidateUsers(execution);
		}
		return assignee;
	}

	/**
	 * Same rule as getAssignee, applied to candidateGroupsExpression; groups are never merged with
	 * users here.
	 */
	public String getGroups(ExecutionImpl execution) {
		if (candidateGroupsExpression != null) {
			if (execution == null) {
				return candidateGroupsExpression.getExpressionString();
			}
			String exprStringValue = candidateGroupsExpression
					.getExpressionString();
			if (WF.isExpr(exprStringValue)) {
				return (String) candidateGroupsExpression.evaluate(execution);
			}
			return exprStringValue;
		}
		return null;
	}

	public List<TaskDefinitionImpl> getSubTaskDefinitions() {
		return subTaskDefinitions;
	}

	public void setSubTaskDefinitions(
			List<TaskDefinitionImpl> subTaskDefinitions) {
		this.subTaskDefinitions = subTaskDefinitions;
	}

	public String getDueDateDescription() {
		return dueDateDescription;
	}

	public void setDueDateDescription(String dueDateDescription) {
		this.dueDateDescription = dueDateDescription;
	}

	public List<IForm> getForms() {
		return this.forms;
	}

	public void setForms(List<IForm> forms) {
		this.forms = forms;
	}

	/**
	 * Builds one fragment per form with description and url in single quotes, joined by commas.
	 * For example, forms (A, /a) and (B, /b) give
	 * {description:'A',url:'/a'},{description:'B',url:'/b'}.
	 */
	public String getFormsValue() {
		if (this.formsValue != null) {
			return formsValue;
		}
		if (forms != null && !forms.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (IForm form : forms) {
				sb.append(",{description:'").append(form.getDesc())
						.append("',url:'").append(form.getUrl()).append("'}");
			}
			// Each fragment starts with a comma, so deleting the first character drops only the
			// leading one; the list is known to be non-empty here.
			sb.deleteCharAt(0);
			formsValue = sb.toString();
			return formsValue;
		}
		// A null or empty list gives an empty string and leaves the cache null, so forms set later
		// are still rendered.
		return "";
	}

	/**
	 * Parses only the first IWFApproveIdea's full string into value and description pairs; later
	 * entries in the list are ignored.
	 */
	public List<IApproveIdea> getDefaultApproveIdea() {
		if (this.defaultApproveIdea != null) {
			return this.defaultApproveIdea;
		}
		if (this.approveIdeas == null || this.approveIdeas.isEmpty()) {
			// These nulls are not cached, so the parse is retried on every call until the first
			// entry has a usable full string.
			return null;
		}
		String fullIdea = this.approveIdeas.get(0).getFull();
		if (StringUtil.isEmpty(fullIdea)) {
			return null;
		}
		// Commons-lang split drops empty tokens, so a:x,,b:y yields two entries, not three.
		String[] ideas = StringUtils.split(fullIdea, ",");
		this.defaultApproveIdea = new ArrayList<IApproveIdea>(
				ideas.length);
		int index = 0;
		String value = null;
		String desc = null;
		for (String data : ideas) {
			index = data.indexOf(":");
			// Text before the first colon is the value and everything after it is the description;
			// an entry without a colon is both.
			value = index < 0 ? data : data.substring(0, index);
			// For example, 1:agree gives value 1 and description agree, and a:b:c gives value a
			// and description b:c because only the first colon splits.
			desc = data.substring(index + 1);
			// Every parsed idea is built with null as the first constructor argument.
			this.defaultApproveIdea.add(new ApproveIdea(null, value, desc));
		}
		return this.defaultApproveIdea;
	}

	public List<IWFApproveIdea> getApproveIdeas() {
		return this.approveIdeas;
	}

	public void setApproveIdeas(List<IWFApproveIdea> approveIdeas) {
		this.approveIdeas = approveIdeas;
	}

	public int getIsAssignNextUser() {
		return isAssignNextUser;
	}

	public void setIsAssignNextUser(int isAssignNextUser) {
		this.isAssignNextUser = isAssignNextUser;
	}

	public boolean isAssignNextUser() {
		if (isAssignNextUser > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Any value above 1 is also above 0, so a true result here implies isAssignNextUser is true.
	 */
	public boolean mustAssignNextUser() {
		if (isAssignNextUser > 1) {
			return true;
		}
		return false;
	}

	public String getNoticeListenerClass() {
		return noticeListenerClass;
	}

	public void setNoticeListenerClass(String noticeListenerClass) {
		this.noticeListenerClass = noticeListenerClass;
	}

	public String getApproveUrl() {
		return approveUrl;
	}

	public void setApproveUrl(String approveUrl) {
		this.approveUrl = approveUrl;
	}

	public String getAppForm() {
		return appForm;
	}

	public void setAppForm(String appForm) {
		this.appForm = appForm;
	}

	public String getViewHistory() {
		return viewHistory;
	}

	public void setViewHistory(String viewHistory) {
		this.viewHistory = viewHistory;
	}

	public String getDefaultRollbackNode() {
		return defaultRollbackNode;
	}

	public void setDefaultRollbackNode(String defaultRollbackNode) {
		this.defaultRollbackNode = defaultRollbackNode;
	}

	public String getCouldRollback() {
		return couldRollback;
	}

	public void setCouldRollback(String couldRollback) {
		this.couldRollback = couldRollback;
	}

	public String getApproveByLast() {
		return approveByLast;
	}

	public void setApproveByLast(String approveByLast) {
		this.approveByLast = approveByLast;
	}

	public Expression getCopyUserExpression() {
		return copyUserExpression;
	}

	public void setCopyUserExpression(Expression copyUserExpression) {
		this.copyUserExpression = copyUserExpression;
	}

	public Expression getCopyGroupExpression() {
		return copyGroupExpression;
	}

	public void setCopyGroupExpression(Expression copyGroupExpression) {
		this.copyGroupExpression = copyGroupExpression;
	}

	public Expression getCopyBranchExpression() {
		return copyBranchExpression;
	}

	public void setCopyBranchExpression(Expression copyBranchExpression) {
		this.copyBranchExpression = copyBranchExpression;
	}

	public String getNoExecutorResult() {
		return noExecutorResult;
	}

	public void setNoExecutorResult(String noExecutorResult) {
		this.noExecutorResult = noExecutorResult;
	}

	public String getSkipWhileSame() {
		return skipWhileSame;
	}

	public void setSkipWhileSame(String skipWhileSame) {
		this.skipWhileSame = skipWhileSame;
	}

}
