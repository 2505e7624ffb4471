/*
 * A mutable bean of three strings with no logic. The two-argument constructor fills desc and url
 * but leaves apptype null until setApptype is called.
 */
package com.fenrivan.workflow.pvm.internal.task;

/**
 * 一个表单: 描述、地址和所属的业务类型
 */
public class AppForm implements IForm {

	private String desc;
	private String url;
	private String apptype;

	/**
	 * Leaves all three fields null, for filling through the setters.
	 */
	public AppForm() {
	}

	public AppForm(String desc, String url) {
		this.desc = desc;
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}
}
