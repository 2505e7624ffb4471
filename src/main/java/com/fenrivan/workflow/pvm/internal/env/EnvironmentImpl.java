/*
 * Opens a Hibernate session and transaction for one unit of work and hands them, plus the engine's
 * services, out by type. The constructor registers the instance in a thread-local, so code without
 * a reference, such as history events and jobs, reaches it through getFromCurrent. Work should end
 * with commit or rollback and then close, which clears the thread-local and closes the session.
 * Named contexts, such as the execution context, are kept in a map for lookup by name.
 */
package com.fenrivan.workflow.pvm.internal.env;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.processengine.ProcessEngineImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 一个命令的执行环境: 打开Hibernate会话与事务, 按类型交出会话、引擎的服务与配置对象
 */
public class EnvironmentImpl implements Environment {

	/**
	 * One environment per thread; creating another on the same thread replaces the registered one.
	 */
	private static final ThreadLocal<EnvironmentImpl> current = new ThreadLocal<EnvironmentImpl>();

	private ProcessEngineImpl processEngine;
	private Session session;
	private Transaction transaction;
	private DbSession dbSession;
	private RepositorySession repositorySession;
	private Map<String, ExecutionContext> contexts = new HashMap<String, ExecutionContext>();

	public EnvironmentImpl(ProcessEngineImpl processEngine) {
		this.processEngine = processEngine;
		// The session is opened and its transaction begun at construction, so each environment
		// holds an open transaction until commit or rollback.
		this.session = processEngine.getSessionFactory().openSession();
		this.transaction = session.beginTransaction();
		this.dbSession = new DbSession(session);
		this.repositorySession = new RepositorySession(session, processEngine.getRepositoryCache());
		current.set(this);
	}

	public static EnvironmentImpl getCurrent() {
		return current.get();
	}

	/**
	 * Returns null rather than failing when no environment is registered on this thread.
	 */
	public static <T> T getFromCurrent(Class<T> type) {
		EnvironmentImpl environment = current.get();
		return environment == null ? null : environment.get(type);
	}

	public Object get(String key) {
		return contexts.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> type) {
		// The three session objects and the identity session are answered here; any other type is
		// looked up on the engine.
		if (type == Session.class) {
			return (T) session;
		}
		if (type == DbSession.class) {
			return (T) dbSession;
		}
		if (type == RepositorySession.class) {
			return (T) repositorySession;
		}
		if (type == IdentitySession.class) {
			return (T) processEngine.getIdentitySession();
		}
		return processEngine.get(type);
	}

	public void setContext(ExecutionContext context) {
		// A null context is ignored; a context whose name is already present replaces the old one.
		if (context != null) {
			contexts.put(context.getName(), context);
		}
	}

	public Object removeContext(String name) {
		return contexts.remove(name);
	}

	public void commit() {
		// Flushing first writes pending changes to the database before the commit.
		session.flush();
		transaction.commit();
	}

	public void rollback() {
		// Rollback is skipped when the transaction is no longer active, for example after commit.
		if (transaction.isActive()) {
			transaction.rollback();
		}
	}

	public void close() {
		// The thread-local is cleared before the session is closed, so it is removed even if
		// closing throws.
		current.remove();
		session.close();
	}
}
