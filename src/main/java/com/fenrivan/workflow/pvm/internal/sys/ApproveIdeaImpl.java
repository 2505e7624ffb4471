/*
 * Process-wide registry of approval ideas keyed by name, created lazily by the synchronized
 * getInstance. addApproveIdea keeps only the first idea registered under each name, and
 * getApproveIdeas hands callers the live map.
 */
package com.fenrivan.workflow.pvm.internal.sys;

import com.fenrivan.workflow.pvm.internal.task.IApproveIdea;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class ApproveIdeaImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ApproveIdeaImpl instance = null;
	/**
	 * A TreeMap, so iterating the map visits ideas in name order.
	 */
	private Map<String, IApproveIdea> ideas = new TreeMap<String, IApproveIdea>();

	private ApproveIdeaImpl() {
	}

	public static synchronized ApproveIdeaImpl getInstance() {
		if (instance == null)
			instance = new ApproveIdeaImpl();
		return instance;
	}

	/**
	 * Returns the stored idea, or null when the name fails StringUtil.isEmpty or is already taken;
	 * a duplicate never replaces the existing entry.
	 */
	public IApproveIdea addApproveIdea(IApproveIdea approveIdea) {
		String name = approveIdea.getName();
		if (StringUtil.isEmpty(name))
			return null;
		if (ideas.containsKey(name))
			return null;
		ideas.put(name, approveIdea);
		return approveIdea;
	}

	/**
	 * Returns the backing map itself, so changes made through it skip the checks in
	 * addApproveIdea.
	 */
	public Map<String, IApproveIdea> getApproveIdeas() {
		return ideas;
	}

	/**
	 * Removes whatever idea is stored under this idea's name, even if it is a different object.
	 */
	public void removeApproveIdea(IApproveIdea approveIdea) {
		ideas.remove(approveIdea.getName());
	}

	public void clear() {
		ideas.clear();
	}
}
