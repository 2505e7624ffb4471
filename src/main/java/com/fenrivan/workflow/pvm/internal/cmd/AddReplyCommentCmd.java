/*
 * Finds an existing history comment by its numeric id through the DbSession and returns the reply
 * that comment creates with the given message.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.history.HistoryComment;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryCommentImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class AddReplyCommentCmd extends AbstractCommand<HistoryComment> {

  private static final long serialVersionUID = 1L;

  protected String commentId;
  
  protected String message;
  
  public AddReplyCommentCmd(String commentId, String message) {
    // Only a null id is rejected here; a non-numeric id fails later, when execute parses it.
    if (commentId == null) {
      throw new WorkflowException("commentId is null");
    }
    this.commentId = commentId;
    this.message = message;
  }
  
  @Override
  public HistoryComment execute(Environment environment) throws Exception {
    
    DbSession dbSession = environment.get(DbSession.class);
    
    // Throws NumberFormatException for a non-numeric id such as "abc", before any lookup happens.
    HistoryCommentImpl parentComment = dbSession.get(HistoryCommentImpl.class, Long.parseLong(commentId));
    if (parentComment == null) {
      throw new WorkflowException("parent comment doesn't exist: " + commentId);
    }
    
    return parentComment.createReply(message);
  }

  @Override
  public void showParameter() {

  }
}
