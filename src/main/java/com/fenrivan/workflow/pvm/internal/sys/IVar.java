/*
 * Read-only view of a process variable definition; ProcessVarImpl keys these by getName.
 */
package com.fenrivan.workflow.pvm.internal.sys;

public interface IVar {
	public int getSeq();
	public String getApptype();
	public String getName();
	public String getType();
	public String getDesc();
	public String getKey();
	public String getTarget();
}
