/*
 * Holds shared string constants for the workflow code: a dash shown for absent values, an HTML
 * line break and CRLF, XML entity escapes with their raw characters, the default UTF-8 encoding,
 * success and failure result codes, and default names for the upload folder, data source, Spring
 * config file, process engine and custom task query beans.
 */
package com.fenrivan.workflow;

/**
 * 
 * 系统常量
 * 
 */
public class Constant {

	//-之类的通用常量
	public static final String NONE = "-";

	public static final String BR = "<BR>";

	public static final String CRLF = "\r\n";

	/**
	 * Each XML_ entity below is the escaped form of the raw character constant with the same
	 * suffix further down, for example XML_LT and LT.
	 */
	public static final String XML_LT = "&lt;";

	public static final String XML_GT = "&gt;";

	public static final String XML_QUOT = "&quot;";

	public static final String XML_APOS = "&apos;";

	public static final String XML_AMP = "&amp;";

	public static final String LT = "<";

	public static final String GT = ">";

	public static final String QUOT = "\"";

	public static final String APOS = "'";

	public static final String AMP = "&";

	
	//系统默认编码
	public static final String DEFAULT_ENCODING = "UTF-8";

	
	//操作结果:失败
	public static final String FAILURE = "failure";
	
	//操作结果:成功
	public static final String SUCCESS = "success";

	//文件名
	public static final String FILENAME = "FileName";

	
	//上传目录
	public static final String UPLOAD_DIRECTORY = "wfdl";
	
	//数据源名
	public static final String DEFAULT_DATASOURCE = "dataSource";
	
	//默认配置文件
	public static final String DEFAULT_SPRING_CONFIG = "applicationContext.xml";
	
	//流程引擎的ID
	public static final String DEFAULT_PROCESS_ENGINE = "processEngine";
	
	//扩展待办bean的名称
	public static final String CUSTOM_TASKQUERY = "customTaskQuery";
	
}
