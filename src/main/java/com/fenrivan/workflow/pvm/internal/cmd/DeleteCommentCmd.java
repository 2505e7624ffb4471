/*
 * Deletes a stored comment by its numeric id. The comment is first unlinked from the collection
 * that holds it, which is its parent's replies for a reply or the history task's details for a
 * top-level comment, and then deleted through the db session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryCommentImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

/**
 * 删除一条意见, 它的回复随之删除
 */
public class DeleteCommentCmd extends AbstractCommand<Void> {

	private static final long serialVersionUID = 1L;

	private String commentId;

	public DeleteCommentCmd(String commentId) {
		this.commentId = commentId;
	}

	public Void execute(Environment environment) {
		DbSession dbSession = environment.get(DbSession.class);
		// Long.parseLong throws NumberFormatException for an id that is not a number, before any
		// lookup.
		HistoryCommentImpl comment = dbSession.get(HistoryCommentImpl.class, Long.parseLong(commentId));
		if (comment == null) {
			throw new WorkflowException("comment " + commentId + " doesn't exist");
		}
		// A reply is removed only from its parent's replies, not from the task's details; only a
		// comment without a parent is unlinked from the task.
		if (comment.getParent() != null) {
			comment.getParent().getReplies().remove(comment);
		} else if (comment.getHistoryTask() != null) {
			comment.getHistoryTask().getDetails().remove(comment);
		}
		// Deleted after unlinking, so the in-memory collections no longer point at the removed
		// entity.
		dbSession.delete(comment);
		return null;
	}
}
