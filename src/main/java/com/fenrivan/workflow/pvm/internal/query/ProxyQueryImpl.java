/*
 * Builds and binds an HQL query over WFProxy records from filter values set through chained
 * setters. The setters store the user id, user name, state and time bounds. hql() turns each set
 * filter into a where clause, and applyParameters binds the matching named parameters, so both
 * methods must test the same conditions. Ordering uses one column, which is checked to be a dotted
 * identifier path.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.ProxyQuery;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.task.IWFProxy;
import com.fenrivan.workflow.pvm.internal.task.WFProxy;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;

public class ProxyQueryImpl extends AbstractQuery implements ProxyQuery {

  private static final long serialVersionUID = 1L;
  private static final Log log = Log.getLog(ProxyQueryImpl.class.getName());

  protected String userId;
  protected String userName;
  protected boolean userIdLike;
  protected boolean userNameLike;
  protected String state;
  protected Date startTime;
  protected Date endTime;

  /**
   * Each parameter is bound exactly when hql() emitted its placeholder, because a named parameter
   * without a placeholder, or a placeholder left unbound, makes the query fail. With userIdLike
   * set, "ann" is bound as "%ann%".
   */
  protected void applyParameters(Query query) {
    if (StringUtil.isNotEmpty(userId)) {
      query.setString("userId", userIdLike ? "%" + userId + "%" : userId);
    }
    if (StringUtil.isNotEmpty(userName)) {
      query.setString("userName", userNameLike ? "%" + userName + "%" : userName);
    }
    // state is tested against null rather than emptiness, so an empty string still adds a filter.
    if (state != null) {
      query.setString("state", state);
    }
    if (startTime != null) {
      log.debug("setting parameter startTime: " + startTime);
      query.setTimestamp("startTime", startTime);
    }
    if (endTime != null) {
      log.debug("setting parameter endTime: " + endTime);
      query.setTimestamp("endTime", endTime);
    }
  }

  public String hql() {
    StringBuilder hql = new StringBuilder();
    hql.append("select ");
    // count() sets this flag, which switches the projection to count(proxy) so that the unique
    // result is a Long.
    if (count) {
      hql.append("count(proxy) ");
    } else {
      hql.append("proxy ");
    }
    hql.append("from ");
    hql.append(WFProxy.class.getName());
    hql.append(" as proxy ");
    if (StringUtil.isNotEmpty(userId)) {
      if (userIdLike) {
        appendWhereClause(" proxy.proxyUser like :userId ", hql);
      } else {
        appendWhereClause(" proxy.proxyUser = :userId ", hql);
      }
    }
    if (StringUtil.isNotEmpty(userName)) {
      if (userNameLike) {
        appendWhereClause(" proxy.proxyUserName like :userName ", hql);
      } else {
        appendWhereClause(" proxy.proxyUserName = :userName ", hql);
      }
    }
    if (state != null) {
      appendWhereClause(" proxy.state = :state ", hql);
    }
    // startTime bounds the proxy start from above, and endTime bounds its end from below. Setting
    // both to the same instant T keeps only proxies whose period spans T.
    if (startTime != null) {
      appendWhereClause(" proxy.startTime <= :startTime ", hql);
    }
    if (endTime != null) {
      appendWhereClause(" proxy.endTime >= :endTime ", hql);
    }
    appendOrderByClause(hql);
    return hql.toString();
  }

  public ProxyQuery orderAsc(String column) {
    // Each call replaces any earlier ordering, so only the last column given is used.
    this.orderByClause = "proxy." + propertyPath(column) + " asc ";
    return this;
  }

  public ProxyQuery orderDesc(String column) {
    this.orderByClause = "proxy." + propertyPath(column) + " desc ";
    return this;
  }

  /**
   * Only identifier segments joined by dots pass before the text goes into the HQL. "user.name" is
   * accepted, while "", "a..b", "name desc" or "1x" throw. The split limit of -1 keeps trailing
   * empty segments, so "name." is rejected too.
   */
  private static String propertyPath(String column) {
    if (column == null || column.length() == 0) {
      throw new IllegalArgumentException("invalid order column: " + column);
    }
    for (String segment : column.split("\\.", -1)) {
      if (segment.length() == 0 || !Character.isJavaIdentifierStart(segment.charAt(0))) {
        throw new IllegalArgumentException("invalid order column: " + column);
      }
      for (int i = 1; i < segment.length(); i++) {
        if (!Character.isJavaIdentifierPart(segment.charAt(i))) {
          throw new IllegalArgumentException("invalid order column: " + column);
        }
      }
    }
    return column;
  }

  public ProxyQuery page(int start, int step) {
    this.page = new Page(start, step);
    return this;
  }

  public ProxyQuery state(String state) {
    this.state = state;
    return this;
  }

  public ProxyQuery startTime(Date startTime) {
    this.startTime = startTime;
    return this;
  }

  public ProxyQuery endTime(Date endTime) {
    this.endTime = endTime;
    return this;
  }

  public List<IWFProxy> list() {
    return CollectionUtil.checkList(untypedList(), IWFProxy.class);
  }

  public IWFProxy uniqueResult() {
    return (IWFProxy) untypedUniqueResult();
  }

  public long count() {
    count = true;
    return (Long) untypedUniqueResult();
  }

  public ProxyQuery userId(String userId) {
    this.userId = userId;
    return this;
  }

  /**
   * userId() leaves this flag unchanged, so a later userId call on the same query still matches by
   * pattern.
   */
  public ProxyQuery userIdLike(String userId) {
    this.userId = userId;
    userIdLike = true;
    return this;
  }

  public ProxyQuery userName(String userName) {
    this.userName = userName;
    return this;
  }

  public ProxyQuery userNameLike(String userName) {
    this.userName = userName;
    userNameLike = true;
    return this;
  }
}
