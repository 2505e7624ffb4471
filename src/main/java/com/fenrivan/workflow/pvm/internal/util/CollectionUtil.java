/*
 * Provides one static helper that checks the type of every element before an unchecked cast of a
 * whole list.
 */
package com.fenrivan.workflow.pvm.internal.util;

import java.util.List;

/**
 * 集合工具
 */
public abstract class CollectionUtil {

	/**
	 * 检查列表中每个元素都是给定类型, 然后按该类型返回同一个列表
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> checkList(List<?> list, Class<T> type) {
		// A null list is returned as null. Null elements pass the check for any type.
		if (list != null) {
			for (Object o : list) {
				if (o != null && !type.isInstance(o)) {
					throw new ClassCastException(o.getClass().getName() + " is not a " + type.getName());
				}
			}
		}
		// Returns the same list object, so later writes through the raw reference are not checked.
		return (List<T>) list;
	}
}
