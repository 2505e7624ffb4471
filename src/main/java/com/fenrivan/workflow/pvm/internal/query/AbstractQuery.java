/*
 * Base class for the HQL queries: subclasses build the statement in hql() and bind its named
 * parameters in applyParameters. This class appends where, order-by and paging, and runs the query
 * as a command. run() goes through the command service when a service has set one; otherwise it
 * executes directly in the current environment. The count and uniqueResult flags are set just
 * before a run and cleared afterwards, so one query object can run list, count and uniqueResult in
 * turn.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.cmd.CommandService;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 查询的基类: 子类拼出查询语句并设参数, 本类分页、排序, 并作为命令执行
 * (由服务交给它命令服务, 在命令之内则用当前环境)
 */
public abstract class AbstractQuery implements Command<Object> {

	private static final long serialVersionUID = 1L;

	protected transient CommandService commandService;
	protected String orderByClause;
	protected Page page;
	protected boolean count;
	protected boolean uniqueResult;
	/**
	 * Tracks whether hql() has already written "where" during the current build.
	 */
	private boolean whereAdded;

	public abstract String hql();

	protected abstract void applyParameters(Query query);

	public void setCommandService(CommandService commandService) {
		this.commandService = commandService;
	}

	public List<?> untypedList() {
		return (List<?>) run();
	}

	protected Object untypedUniqueResult() {
		uniqueResult = true;
		return run();
	}

	private Object run() {
		if (commandService != null) {
			return commandService.execute(this);
		}
		return execute(EnvironmentImpl.getCurrent());
	}

	public Object execute(Environment environment) {
		// Reset before hql() runs inside execute, so a second run on the same object starts again
		// with "where" instead of "and".
		whereAdded = false;
		try {
			return execute(environment.get(Session.class));
		} finally {
			// Cleared in finally, so that after count() the next list() on the same object again
			// returns rows, even if the count failed.
			count = false;
			uniqueResult = false;
		}
	}

	/** HQL 查询; 用原生SQL的子类覆盖它 */
	public Object execute(Session session) {
		Query query = session.createQuery(hql());
		applyParameters(query);
		applyPage(query);
		// Hibernate's uniqueResult throws when more than one row matches and returns null when
		// none does.
		return uniqueResult ? query.uniqueResult() : query.list();
	}

	/** 第一个条件前加 where, 其后的加 and */
	protected void appendWhereClause(String whereClause, StringBuilder hql) {
		// For two filters the text becomes "... where a = :a and b = :b".
		hql.append(whereAdded ? " and " : " where ").append(whereClause);
		whereAdded = true;
	}

	protected void appendOrderByClause(StringBuilder hql) {
		if (orderByClause != null) {
			hql.append(" order by ").append(orderByClause);
		}
	}

	/** 追加一个排序项 */
	protected void addOrderByClause(String clause) {
		// For example, orderAsc("name") and then orderDesc("dbid") give "d.name asc, d.dbid desc".
		orderByClause = orderByClause == null ? clause : orderByClause + ", " + clause;
	}

	protected void applyPage(Query query) {
		if (page != null) {
			// Without a page, all matching rows are returned.
			query.setFirstResult(page.firstResult);
			query.setMaxResults(page.maxResults);
		}
	}
}
