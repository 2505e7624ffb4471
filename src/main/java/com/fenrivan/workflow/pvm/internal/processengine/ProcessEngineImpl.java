/*
 * Central engine object that builds one instance of each public service and wires each of them to
 * a single shared command service. Services are created by field initializers, which run before
 * the constructor body. The constructor then stores the Hibernate session factory and the Spring
 * context, creates the identity session and hands it to the identity service. get(Class) resolves
 * a type in a fixed order: the services first, then the command service, then objects registered
 * through addObject, and finally a single matching Spring bean. The repository cache is one
 * concurrent map shared by every caller of getRepositoryCache.
 */
package com.fenrivan.workflow.pvm.internal.processengine;

import com.fenrivan.workflow.api.ExecutionService;
import com.fenrivan.workflow.api.HistoryService;
import com.fenrivan.workflow.api.IdentityService;
import com.fenrivan.workflow.api.ManagementService;
import com.fenrivan.workflow.api.ProcessEngine;
import com.fenrivan.workflow.api.RepositoryService;
import com.fenrivan.workflow.api.SystemService;
import com.fenrivan.workflow.api.TaskService;
import com.fenrivan.workflow.pvm.internal.cmd.CommandService;
import com.fenrivan.workflow.pvm.internal.cmd.CommandServiceImpl;
import com.fenrivan.workflow.pvm.internal.identity.impl.IdentitySessionImpl;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.svc.AbstractServiceImpl;
import com.fenrivan.workflow.pvm.internal.svc.ExecutionServiceImpl;
import com.fenrivan.workflow.pvm.internal.svc.HistoryServiceImpl;
import com.fenrivan.workflow.pvm.internal.svc.IdentityServiceImpl;
import com.fenrivan.workflow.pvm.internal.svc.ManagementServiceImpl;
import com.fenrivan.workflow.pvm.internal.svc.RepositoryServiceImpl;
import com.fenrivan.workflow.pvm.internal.svc.SystemServiceImpl;
import com.fenrivan.workflow.pvm.internal.svc.TaskServiceImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;

/**
 * 流程引擎: 持有会话工厂、命令服务、各项服务、已解析流程定义的缓存和配置对象
 */
public class ProcessEngineImpl implements ProcessEngine {

	private SessionFactory sessionFactory;
	private ApplicationContext applicationContext;
	/**
	 * Must be declared before the service fields, because their initializers call service(), which
	 * reads this field. Moving it below them would hand every service a null command service.
	 */
	private CommandService commandService = new CommandServiceImpl(this);
	/**
	 * Concurrent because it is handed out through getRepositoryCache and may be read and written
	 * by several threads at once.
	 */
	private Map<String, Object> repositoryCache = new ConcurrentHashMap<String, Object>();
	/**
	 * Keyed by each object's exact runtime class. A lookup by an interface or a superclass
	 * therefore finds nothing here.
	 */
	private Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();
	private IdentitySession identitySession;

	private RepositoryService repositoryService = service(new RepositoryServiceImpl());
	private ExecutionService executionService = service(new ExecutionServiceImpl());
	private TaskService taskService = service(new TaskServiceImpl());
	private HistoryService historyService = service(new HistoryServiceImpl());
	private ManagementService managementService = service(new ManagementServiceImpl());
	private IdentityService identityService = service(new IdentityServiceImpl());
	private SystemService systemService = service(new SystemServiceImpl());

	public ProcessEngineImpl(SessionFactory sessionFactory, ApplicationContext applicationContext) {
		this.sessionFactory = sessionFactory;
		this.applicationContext = applicationContext;
		// Created in the constructor rather than in a field initializer, because it takes the
		// fully initialized engine. It is then injected into the identity service, which was
		// already built without it.
		this.identitySession = new IdentitySessionImpl(this);
		((IdentityServiceImpl) identityService).setIdentitySession(identitySession);
	}

	private <T extends AbstractServiceImpl> T service(T service) {
		service.setCommandService(commandService);
		return service;
	}

	/** 登记一个可按类型取出的配置对象 */
	public void addObject(Object object) {
		// A second object of the same class replaces the first. A null object throws
		// NullPointerException at getClass().
		objects.put(object.getClass(), object);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> type) {
		// The service checks use isInstance and run in this order, so a broad type wins at the
		// first match. For example, get(Object.class) returns the repository service, never a
		// registered object.
		if (type.isInstance(repositoryService)) return (T) repositoryService;
		if (type.isInstance(executionService)) return (T) executionService;
		if (type.isInstance(taskService)) return (T) taskService;
		if (type.isInstance(historyService)) return (T) historyService;
		if (type.isInstance(managementService)) return (T) managementService;
		if (type.isInstance(identityService)) return (T) identityService;
		if (type.isInstance(systemService)) return (T) systemService;
		// Matched by exact class equality, not by isInstance.
		if (type == CommandService.class) return (T) commandService;
		Object object = objects.get(type);
		// The Spring fallback is used only when nothing was registered for the exact type and a
		// context exists. It returns a bean only when exactly one matches; with zero or several
		// matches the result is null.
		if (object == null && applicationContext != null) {
			Map<String, T> beans = applicationContext.getBeansOfType(type);
			if (beans.size() == 1) {
				return beans.values().iterator().next();
			}
		}
		return (T) object;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public Map<String, Object> getRepositoryCache() {
		return repositoryCache;
	}

	public IdentitySession getIdentitySession() {
		return identitySession;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public RepositoryService getRepositoryService() {
		return repositoryService;
	}

	public ExecutionService getExecutionService() {
		return executionService;
	}

	public TaskService getTaskService() {
		return taskService;
	}

	public HistoryService getHistoryService() {
		return historyService;
	}

	public ManagementService getManagementService() {
		return managementService;
	}

	public IdentityService getIdentityService() {
		return identityService;
	}

	public SystemService getSystemService() {
		return systemService;
	}
}
