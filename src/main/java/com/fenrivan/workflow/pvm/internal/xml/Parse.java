/*
 * Keeps the state of parsing one resource: a stack of objects under construction with the newest
 * first, and problem messages each prefixed with the resource name.
 */
package com.fenrivan.workflow.pvm.internal.xml;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 一次解析的状态: 正在解析的对象栈(最内层在前)和发现的问题
 */
public class Parse {

	private String resourceName;
	private LinkedList<Object> contextStack = new LinkedList<Object>();
	private List<String> problems = new ArrayList<String>();

	public Parse(String resourceName) {
		this.resourceName = resourceName;
	}

	public void contextStackPush(Object object) {
		contextStack.addFirst(object);
	}

	public Object contextStackPop() {
		// Throws NoSuchElementException when the stack is empty, so every pop needs a matching
		// push.
		return contextStack.removeFirst();
	}

	/** 栈中离栈顶最近的该类型对象 */
	@SuppressWarnings("unchecked")
	public <T> T contextStackFind(Class<T> type) {
		// Scans from the most recently pushed object, so the innermost enclosing object of that
		// type is found first.
		for (Object object : contextStack) {
			if (type.isInstance(object)) {
				return (T) object;
			}
		}
		return null;
	}

	public void addProblem(String message) {
		// Example: resource "a.wfdl.xml" with message "x" is stored as "a.wfdl.xml: x".
		problems.add(resourceName + ": " + message);
	}

	public List<String> getProblems() {
		return problems;
	}
}
