/*
 * Binds the "signtask" tag so that each such element becomes a SignTaskActivity holding the sign
 * task definition parsed from it.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.pvm.internal.model.ScopeElementImpl;
import com.fenrivan.workflow.pvm.internal.task.SignTaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.xml.Parse;
import com.fenrivan.workflow.wfdl.internal.xml.WfdlParser;

import org.w3c.dom.Element;

public class SignTaskBinding extends WfdlBinding {
	private static final String TAG ="signtask";
	public SignTaskBinding(){
		super(TAG);
	}

	@Override
	public Object parseWfdl(Element element, Parse parse, WfdlParser parser) {
		
		SignTaskActivity taskActivity = new SignTaskActivity();
		// The definition is parsed within the nearest scope element on the parse context stack.
		ScopeElementImpl scopeElement = parse.contextStackFind(ScopeElementImpl.class);
		
		//create the task definition
		SignTaskDefinitionImpl taskDefinition = parser.parseSignTaskDefinition(element,parse,scopeElement);
		taskActivity.setSignTaskDefinition(taskDefinition);
		
		return taskActivity;
	}

}
