/*
 * Lets configuration swap in subclasses of the built-in query implementations. init scans a map of
 * IExtendService entries and, for each recognised id, loads the named class into a shared static
 * slot. Each newXxxQuery factory then instantiates its slot's class reflectively, or builds its
 * built-in implementation when the slot is still null. init therefore has to run before the
 * factories for configured classes to take effect. A later init call overwrites only the slots
 * whose ids it finds.
 */
package com.fenrivan.workflow.api;

import com.fenrivan.workflow.api.history.CopyTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.CustomHistoryTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.CustomTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryActivityInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryProcessInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProcessDefinitionQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProcessInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProxyQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProxyTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.TaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.sys.IExtendService;
import com.fenrivan.workflow.pvm.internal.util.ReflectUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.Map;
import java.util.Set;

public class ExtendServiceFactory {
	
	private static final String TASK_QUERY = "taskQuery";
	private static final String CUSTOM_TASK_QUERY = "customTaskQuery";
	private static final String PROXY_TASK_QUERY = "proxyTaskQuery";
	private static final String COPY_TASK_QUERY = "copyTaskQuery";
	private static final String PROXY_QUERY = "proxyQuery";
	private static final String PROCESS_DEFINITION_QUERY = "processDefinitionQuery";
	private static final String PROCESS_INSTANCE_QUERY = "processInstanceQuery";
	private static final String HISTORY_TASK_QUERY = "historyTaskQuery";
	private static final String HISTORY_ACTIVITY_INSTANCE_QUERY = "historyActivityInstanceQuery";
	private static final String HISTORY_PROCESS_INSTANCE_QUERY = "historyProcessInstanceQuery";
	
	/**
	 * Configured implementation classes, one per service id. A null slot makes the matching
	 * factory fall back to its built-in class.
	 */
	private static Class taskQueryClass = null;
	private static Class customTaskQueryClass = null;
	private static Class proxyTaskQueryClass = null;
	private static Class copyTaskQueryClass = null;
	private static Class proxyQueryClass = null;
	private static Class processDefinitionQueryClass = null;
	private static Class processInstanceQueryClass = null;
	private static Class historyProcessInstanceQueryClass = null;
	private static Class historyActivityInstanceQueryClass = null;
	private static Class historyTaskQueryClass = null;
	
	public static void init(Map<String, IExtendService> services){
		IExtendService extendService = null;
		Class clazz = null;
		// Only each entry's value is read. The map key plays no part, so the id stored inside the
		// service decides which slot it fills.
		Set<Map.Entry<String, IExtendService>> entrySet = services.entrySet();
		for (Map.Entry<String, IExtendService> entry : entrySet) {
			extendService = entry.getValue();
			// An entry with no implementation class is skipped and leaves its slot as it was.
			if (StringUtil.isEmpty(extendService.getImplClass())) {
				continue;
			}
			try {
				// The class is only loaded here; it is not instantiated or type-checked. A class
				// of the wrong type shows up later as a ClassCastException inside the matching
				// factory.
				clazz = ReflectUtil.classForName(extendService.getImplClass());
			} catch (ClassNotFoundException e) {
				// 实现类加载失败时跳过该扩展服务
				e.printStackTrace();
				continue;
			}
			// Ids are compared case-sensitively. An id that matches none of the constants loads
			// its class but stores it nowhere, and so does a null id, since equals(null) is false.
			// If two entries carry the same id, the one iterated last wins.
			if (TASK_QUERY.equals(extendService.getId())) {
				taskQueryClass = clazz;
			} else if (CUSTOM_TASK_QUERY.equals(extendService.getId())) {
				customTaskQueryClass = clazz;
			} else if (PROXY_QUERY.equals(extendService.getId())) {
				proxyQueryClass = clazz;
			} else if (PROXY_TASK_QUERY.equals(extendService.getId())) {
				proxyTaskQueryClass = clazz;
			} else if (COPY_TASK_QUERY.equals(extendService.getId())) {
				copyTaskQueryClass = clazz;
			} else if (PROCESS_DEFINITION_QUERY.equals(extendService.getId())) {
				processDefinitionQueryClass = clazz;
			} else if (PROCESS_INSTANCE_QUERY.equals(extendService.getId())) {
				processInstanceQueryClass = clazz;
			} else if (HISTORY_PROCESS_INSTANCE_QUERY.equals(extendService.getId())) {
				historyProcessInstanceQueryClass = clazz;
			} else if (HISTORY_ACTIVITY_INSTANCE_QUERY.equals(extendService.getId())) {
				historyActivityInstanceQueryClass = clazz;
			} else if (HISTORY_TASK_QUERY.equals(extendService.getId())) {
				historyTaskQueryClass = clazz;
			}
		}
	}

	/**
	 * Every factory follows this pattern. newInstance needs an accessible no-argument constructor.
	 * An InstantiationException, an IllegalAccessException, or a ClassCastException from a class
	 * that is not a TaskQueryImpl subtype is caught, printed and turned into a null return, so
	 * callers must handle null.
	 */
	public static TaskQueryImpl newTaskQuery() {
		try {
			if (taskQueryClass == null) {
				return new TaskQueryImpl();
			} else {
				return (TaskQueryImpl)taskQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * The same pattern applies here: a configured class must extend CustomTaskQueryImpl, otherwise
	 * this method returns null.
	 */
	public static CustomTaskQueryImpl newCustomTaskQuery() {
		try {
			if (customTaskQueryClass == null) {
				return new CustomTaskQueryImpl();
			} else {
				return (CustomTaskQueryImpl)customTaskQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	public static ProxyQueryImpl newProxyQuery() {
		try {
			if (proxyQueryClass == null) {
				return new ProxyQueryImpl();
			} else {
				return (ProxyQueryImpl)proxyQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ProxyTaskQueryImpl newProxyTaskQuery() {
		try {
			if (proxyTaskQueryClass == null) {
				return new ProxyTaskQueryImpl();
			} else {
				return (ProxyTaskQueryImpl)proxyTaskQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static CopyTaskQueryImpl newCopyTaskQuery() {
		try {
			if (copyTaskQueryClass == null) {
				return new CopyTaskQueryImpl();
			} else {
				return (CopyTaskQueryImpl)copyTaskQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static ProcessDefinitionQueryImpl newProcessDefinitionQuery() {
		try {
			if (processDefinitionQueryClass == null) {
				return new ProcessDefinitionQueryImpl();
			} else {
				return (ProcessDefinitionQueryImpl)processDefinitionQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static ProcessInstanceQueryImpl newProcessInstanceQuery() {
		try {
			if (processInstanceQueryClass == null) {
				return new ProcessInstanceQueryImpl();
			} else {
				return (ProcessInstanceQueryImpl)processInstanceQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static HistoryProcessInstanceQueryImpl newHistoryProcessInstanceQuery() {
		try {
			if (historyProcessInstanceQueryClass == null) {
				return new HistoryProcessInstanceQueryImpl();
			} else {
				return (HistoryProcessInstanceQueryImpl)historyProcessInstanceQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static HistoryActivityInstanceQueryImpl newHistoryActivityInstanceQuery() {
		try {
			if (historyActivityInstanceQueryClass == null) {
				return new HistoryActivityInstanceQueryImpl();
			} else {
				return (HistoryActivityInstanceQueryImpl)historyActivityInstanceQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The fallback here is CustomHistoryTaskQueryImpl rather than HistoryTaskQueryImpl itself.
	 * Without configuration, callers receive that subclass, while a configured class only has to
	 * extend HistoryTaskQueryImpl.
	 */
	public static HistoryTaskQueryImpl newHistoryTaskQuery() {
		try {
			if (historyTaskQueryClass == null) {
				return new CustomHistoryTaskQueryImpl();
			} else {
				return (HistoryTaskQueryImpl)historyTaskQueryClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
