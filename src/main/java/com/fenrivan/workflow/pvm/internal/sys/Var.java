/*
 * A plain bean for one process variable setting. Each of its seven fields has a getter and a
 * setter, and nothing is checked or derived.
 */
package com.fenrivan.workflow.pvm.internal.sys;

/**
 * 一个流程变量的配置: 由引擎配置文件或 ProcessVar.list 语句读出
 */
public class Var implements IVar {

	/**
	 * seq is the only numeric field and reads 0 until setSeq is called; the string fields read
	 * null until set.
	 */
	private int seq;
	private String apptype;
	private String name;
	private String type;
	private String desc;
	private String key;
	private String target;

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
