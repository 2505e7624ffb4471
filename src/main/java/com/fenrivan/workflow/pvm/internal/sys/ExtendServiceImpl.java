/*
 * Process-wide registry of extension services keyed by id, created lazily by getInstance. Services
 * are added one by one and can be looked up by id. loanExtendService passes the whole map to
 * ExtendServiceFactory.init, so services added before that call are in the map it receives.
 */
package com.fenrivan.workflow.pvm.internal.sys;

import com.fenrivan.workflow.api.ExtendServiceFactory;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ExtendServiceImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ExtendServiceImpl instance = null;
	private Map<String, IExtendService> services = new HashMap<String, IExtendService>();
	
	
	private ExtendServiceImpl() {
	}

	public static synchronized ExtendServiceImpl getInstance() {
		if (instance == null)
			instance = new ExtendServiceImpl();
		return instance;
	}

	public IExtendService addService(IExtendService service) {
		String name = service.getId();
		if (StringUtil.isEmpty(name))
			return null;
		if (services.containsKey(name))
			return null;
		services.put(name, service);
		return service;
	}

	public Map<String, IExtendService> getServices() {
		return services;
	}

	/**
	 * Returns null for an id that was never added.
	 */
	public IExtendService getService(String name){
		return services.get(name);
	}
	
	/**
	 * Removes by the given service's id, whatever object is stored under it.
	 */
	public void removeForm(IExtendService service) {
		services.remove(service.getId());
	}

	public void clear() {
		services.clear();
	}
	
	public void loanExtendService(){
		ExtendServiceFactory.init(services);
	}

}
