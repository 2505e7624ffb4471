package com.fenrivan.workflow;

/**
 * 数据库类型
 * 
 **/
public final class DBType {

	//oracle
	public final static String ORACLE = "oracle";

	//db2
	public final static String DB2 = "db2";

	//sybase
	public final static String SYBASE = "sybase";

	//informxi
	public final static String INFORMIX = "informxi";
	
	//sqlserver
	public final static String SQLSERVER = "sqlserver";

	//constructor
	private DBType() {
	}
}
