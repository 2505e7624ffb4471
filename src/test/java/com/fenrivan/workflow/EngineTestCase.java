/*
 * Base class for the engine integration tests. The Spring context is held in a static field, so
 * every subclass in one JVM shares the same engine and database. deploy stores a classpath
 * definition under a chosen key, and vars builds the variable maps that start calls take.
 */
package com.fenrivan.workflow;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 测试的基类: 像程序启动时一样由 Spring 建出引擎(同一个JVM只建一次), 再经 WFUtil 调用
 */
public abstract class EngineTestCase {

	/**
	 * Nothing in this class closes the context, so later test classes reuse the engine and the
	 * rows earlier tests left behind.
	 */
	protected static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static synchronized void startEngine() {
		// Only the first caller builds the context. Later @BeforeClass runs from other subclasses
		// find it already set and skip.
		if (context == null) {
			context = new ClassPathXmlApplicationContext(Constant.DEFAULT_SPRING_CONFIG);
		}
	}

	/** 以新的key部署类路径上的流程定义, 返回该key */
	protected static String deploy(String resource, String key) throws Exception {
		String xml = new String(IOStream.getStreamBytes(EngineTestCase.class.getResourceAsStream("/" + resource)), "UTF-8");
		// Only the first key="..." attribute is replaced, so the process key must come before any
		// other key attribute. The resource name follows the key, e.g. "ident1" gives
		// "ident1.wfdl.xml".
		WFUtil.getRepositoryService().create().addResourceFromString(key + ".wfdl.xml", xml.replaceFirst("key=\"[^\"]*\"", "key=\"" + key + "\"")).deploy();
		return key;
	}

	protected static Map<String, Object> vars(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments are read as name/value pairs. With an odd count, the last name throws
		// ArrayIndexOutOfBoundsException. A name that is not a String throws ClassCastException,
		// and a repeated name keeps its last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
