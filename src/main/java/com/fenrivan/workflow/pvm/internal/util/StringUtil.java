/*
 * Treats null and "" alike as empty, and removes three SQL-related character sequences from text.
 */
package com.fenrivan.workflow.pvm.internal.util;

/**
 * 字符串工具
 */
public abstract class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 去掉可拼进SQL的引号、分号和注释符
	 */
	public static String filterSQL(String s) {
		if (s == null) {
			return null;
		}
		// Example: "a';--b" loses ' to become "a;--b", then ; to become "a--b", then -- to become
		// "ab".
		return s.replace("'", "").replace(";", "").replace("--", "");
	}
}
