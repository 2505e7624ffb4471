/*
 * Contract for a parser binding that matches DOM elements and turns them into objects.
 */
package com.fenrivan.workflow.pvm.internal.xml;

import org.w3c.dom.Element;

public interface Binding
{
	String getCategory();

	boolean matches(Element element);
	
	Object parse(Element element, Parse parse, Parser parser);
}
