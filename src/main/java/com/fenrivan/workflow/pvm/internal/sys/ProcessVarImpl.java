/*
 * Process-wide registry of process variable definitions keyed by name, in one lazily created
 * instance. addVar stores a variable only under a non-empty, unused name and returns null
 * otherwise, and getVars returns the live map.
 */
package com.fenrivan.workflow.pvm.internal.sys;

import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProcessVarImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ProcessVarImpl instance = null;
	/**
	 * A HashMap, so iteration order does not follow the order of addVar calls.
	 */
	private Map<String, IVar> vars = new HashMap<String, IVar>();

	private ProcessVarImpl() {
	}

	public static synchronized ProcessVarImpl getInstance() {
		if (instance == null)
			instance = new ProcessVarImpl();
		return instance;
	}

	public IVar addVar(IVar var) {
		String name = var.getName();
		if (StringUtil.isEmpty(name))
			return null;
		if (vars.containsKey(name))
			return null;
		vars.put(name, var);
		return var;
	}

	public Map<String, IVar> getVars() {
		return vars;
	}


	public void removeVar(IVar var) {
		vars.remove(var.getName());
	}

	public void clear() {
		vars.clear();
	}
}
