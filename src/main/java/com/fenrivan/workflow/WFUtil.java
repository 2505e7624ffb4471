/*
 * Keeps one ProcessEngine in a static field and exposes its services through static getters that
 * simply delegate to it. initialize must first store a non-null engine; until then engine is null
 * and every getter throws NullPointerException.
 */
package com.fenrivan.workflow;

import com.fenrivan.workflow.api.ExecutionService;
import com.fenrivan.workflow.api.HistoryService;
import com.fenrivan.workflow.api.IdentityService;
import com.fenrivan.workflow.api.ManagementService;
import com.fenrivan.workflow.api.ProcessEngine;
import com.fenrivan.workflow.api.RepositoryService;
import com.fenrivan.workflow.api.SystemService;
import com.fenrivan.workflow.api.TaskService;

public final class WFUtil {
	/**
	 * ProcessEngineImpl 用WFUtil封闭起来,不允许直接提供给其他模块使用
	 */
	private static ProcessEngine engine;
	/**
	 * The constructor is private so the class cannot be instantiated; all access is static.
	 */
	private WFUtil() {
	}

	//初始化ProcessEngine实例
	public static synchronized boolean initialize(ProcessEngine pe) {
		try {
			// A null engine is refused and any engine stored earlier stays in place. A non-null
			// engine replaces it.
			if (pe == null) {
				return false;
			}
			engine = pe;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static RepositoryService getRepositoryService() {
		return engine.getRepositoryService();
	}

	public static ExecutionService getExecutionService() {
		return engine.getExecutionService();
	}

	public static TaskService getTaskService() {
		return engine.getTaskService();
	}

	public static ManagementService getManagementService() {
		return engine.getManagementService();
	}

	public static HistoryService getHistoryService() {
		return engine.getHistoryService();
	}
	
	public static IdentityService getIdentityService() {
		return engine.getIdentityService();
	}
	
	public static SystemService getSystemService() {
		return engine.getSystemService();
	}
	
	public static <T> T get(Class<T> type) {
		return engine.get(type);
	}
}
