/*
 * Serializable base of history details: an id, a user id and a time.
 */
package com.fenrivan.workflow.api.history;

import java.io.Serializable;
import java.util.Date;

public interface HistoryDetail extends Serializable {

  String getId();

  String getUserId();

  Date getTime();
}
