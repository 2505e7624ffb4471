/*
 * A HistoryDetail that also carries a message and its replies.
 */
package com.fenrivan.workflow.api.history;

import java.util.List;

public interface HistoryComment extends HistoryDetail {

  String getMessage();

  List<? extends HistoryComment> getReplies();
}
