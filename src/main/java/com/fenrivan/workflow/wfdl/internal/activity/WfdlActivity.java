/*
 * Abstract ActivityBehaviour base that gives its subclasses a protected dbid field.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.activity.ActivityBehaviour;

/**
 * 实现自定义的Activity方法
 */
public abstract class WfdlActivity implements ActivityBehaviour {

	private static final long serialVersionUID = 1L;
	
	protected long dbid;

}
