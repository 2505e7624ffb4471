/*
 * Base for bindings that each turn one element name into an activity behaviour. matches compares
 * the tag name exactly, and parse narrows the parser to WfdlParser before handing the work to
 * parseWfdl.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.pvm.internal.xml.Binding;
import com.fenrivan.workflow.pvm.internal.xml.Parse;
import com.fenrivan.workflow.pvm.internal.xml.Parser;
import com.fenrivan.workflow.wfdl.internal.xml.WfdlParser;

import org.w3c.dom.Element;

/**
 * 把一种流程语言元素解析为节点行为的绑定
 */
public abstract class WfdlBinding implements Binding {

	protected String tagName;

	public WfdlBinding(String tagName) {
		this.tagName = tagName;
	}

	public String getCategory() {
		return "activity";
	}

	/**
	 * Exact, case-sensitive comparison with no namespace handling.
	 */
	public boolean matches(Element element) {
		return tagName.equals(element.getTagName());
	}

	public Object parse(Element element, Parse parse, Parser parser) {
		// The cast throws ClassCastException if the binding is used with a parser that is not a
		// WfdlParser.
		return parseWfdl(element, parse, (WfdlParser) parser);
	}

	public abstract Object parseWfdl(Element element, Parse parse, WfdlParser parser);
}
