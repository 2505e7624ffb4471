/*
 * Spring bean that receives the application context through ApplicationContextAware and holds the
 * name of the engine configuration resource. Both values can be used by code that builds the
 * engine.
 */
package com.fenrivan.workflow.pvm.internal.processengine;

import com.fenrivan.workflow.api.ProcessEngine;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring 中创建流程引擎的辅助bean; config 为引擎配置文件的类路径资源名
 */
public class SpringHelper implements ApplicationContextAware {

	protected ApplicationContext applicationContext;
	/**
	 * Used as the classpath resource name unless setConfig replaces it.
	 */
	protected String config = "workflow.cfg.xml";
	protected ProcessEngine processEngine;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}
