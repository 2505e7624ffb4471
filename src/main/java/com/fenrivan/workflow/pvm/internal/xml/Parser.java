/*
 * Keeps bindings in registration order and returns the first one whose matches method accepts an
 * element.
 */
package com.fenrivan.workflow.pvm.internal.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 按元素找绑定来解析的解析器
 */
public class Parser {

	protected List<Binding> bindings = new ArrayList<Binding>();

	public void addBinding(Binding binding) {
		bindings.add(binding);
	}

	/** 与该元素匹配的绑定, 没有时为null */
	public Binding getBinding(Element element) {
		// The first match wins, so a binding added earlier shadows any later binding for the same
		// element.
		for (Binding binding : bindings) {
			if (binding.matches(element)) {
				return binding;
			}
		}
		return null;
	}
}
