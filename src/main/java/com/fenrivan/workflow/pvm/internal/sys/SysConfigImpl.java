/*
 * Process-wide store of configuration name and value strings in one lazily created instance; the
 * first value added for a name stays until removeField or clear.
 */
package com.fenrivan.workflow.pvm.internal.sys;

import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SysConfigImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	private static SysConfigImpl instance = null;
	private Map<String, String> fields = new HashMap<String, String>();

	private SysConfigImpl() {
	}

	public static synchronized SysConfigImpl getInstance() {
		if (instance == null)
			instance = new SysConfigImpl();
		return instance;
	}

	/**
	 * Returns the value, or null on an empty or taken name; a null value is stored but also
	 * returns null, so the result alone cannot tell it apart from a rejection.
	 */
	public String addField(String name, String value) {
		if (StringUtil.isEmpty(name))
			return null;
		if (fields.containsKey(name))
			return null;
		fields.put(name, value);
		return value;
	}
	
	/**
	 * Returns null for a name that was never added.
	 */
	public String get(String name){
		return fields.get(name);
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public void removeField(String name) {
		fields.remove(name);
	}

	public void clear() {
		fields.clear();
	}
}
