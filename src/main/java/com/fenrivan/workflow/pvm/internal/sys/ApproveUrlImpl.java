/*
 * Process-wide registry of forms keyed by their description, held in one lazily created instance.
 * addForm keeps the first form for each description and returns null on an empty or repeated key,
 * and getForms returns the backing map itself.
 */
package com.fenrivan.workflow.pvm.internal.sys;

import com.fenrivan.workflow.pvm.internal.task.IForm;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ApproveUrlImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ApproveUrlImpl instance = null;
	private Map<String, IForm> forms = new HashMap<String, IForm>();

	private ApproveUrlImpl() {
	}

	public static synchronized ApproveUrlImpl getInstance() {
		if (instance == null)
			instance = new ApproveUrlImpl();
		return instance;
	}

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

	/**
	 * Removes whatever form is stored under this form's description, even if it is a different
	 * object.
	 */
	public void removeForm(IForm form) {
		forms.remove(form.getDesc());
	}

	public void clear() {
		forms.clear();
	}
}
