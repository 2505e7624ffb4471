/*
 * One comment on a history task with a tree of replies. createReply builds a child that points
 * back to this comment and is added to its replies. HistoryTaskImpl.addDetail attaches a comment
 * to a task and sets its task link. The time is read from the clock when the object is
 * constructed.
 */
package com.fenrivan.workflow.pvm.internal.history.model;

import com.fenrivan.workflow.api.history.HistoryComment;
import com.fenrivan.workflow.pvm.internal.util.Clock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务上的一条意见; 回复挂在它下面, 随它保存和删除
 */
public class HistoryCommentImpl implements HistoryComment {

	private static final long serialVersionUID = 1L;

	private long dbid;
	private HistoryTaskImpl historyTask;
	private HistoryCommentImpl parent;
	private String userId;
	private Date time = Clock.getTime();
	private String message;
	private List<HistoryCommentImpl> replies = new ArrayList<HistoryCommentImpl>();

	public HistoryCommentImpl() {
	}

	public HistoryCommentImpl(String message) {
		this.message = message;
	}

	public HistoryCommentImpl createReply(String message) {
		HistoryCommentImpl reply = new HistoryCommentImpl(message);
		// Only the parent link is set here, not the history task; addDetail is where a task link
		// is set.
		reply.parent = this;
		replies.add(reply);
		return reply;
	}

	void setHistoryTask(HistoryTaskImpl historyTask) {
		this.historyTask = historyTask;
	}

	public String getId() {
		// The dbid as text, which is "0" while no dbid has been assigned.
		return String.valueOf(dbid);
	}

	public HistoryTaskImpl getHistoryTask() {
		return historyTask;
	}

	public HistoryCommentImpl getParent() {
		return parent;
	}

	public String getUserId() {
		return userId;
	}

	public Date getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public List<HistoryCommentImpl> getReplies() {
		return replies;
	}
}
