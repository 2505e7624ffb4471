/*
 * Process-wide registry of task forms keyed by description, in one lazily created instance; it
 * follows the same add and remove rules as ApproveUrlImpl but keeps its own map.
 */
package com.fenrivan.workflow.pvm.internal.sys;

import com.fenrivan.workflow.pvm.internal.task.IForm;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TaskFormImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	private static TaskFormImpl instance = null;
	private Map<String, IForm> forms = new HashMap<String, IForm>();

	private TaskFormImpl() {
	}

	public static synchronized TaskFormImpl getInstance() {
		if (instance == null)
			instance = new TaskFormImpl();
		return instance;
	}

	/**
	 * Returns null and leaves the map unchanged when the description fails StringUtil.isEmpty or
	 * is already registered.
	 */
	public IForm addForm(IForm form) {
		String desc = form.getDesc();
		if (StringUtil.isEmpty(desc))
			return null;
		if (forms.containsKey(desc))
			return null;
		forms.put(desc, form);
		return form;
	}

	public Map<String, IForm> getForms() {
		return forms;
	}

	public void removeForm(IForm form) {
		forms.remove(form.getDesc());
	}

	public void clear() {
		forms.clear();
	}
}
