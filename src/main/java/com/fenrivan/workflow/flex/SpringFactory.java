/*
 * Lets BlazeDS remote calls reach Spring beans: each destination gets a factory instance holding a
 * bean name, and every lookup fetches that bean from the web application context of the current
 * servlet.
 */
package com.fenrivan.workflow.flex;

import flex.messaging.FactoryInstance;
import flex.messaging.FlexContext;
import flex.messaging.FlexFactory;
import flex.messaging.config.ConfigMap;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * BlazeDS 的工厂: 目的地的 source 为Spring中的bean名, 远程调用交给该bean
 */
public class SpringFactory implements FlexFactory {

	public void initialize(String id, ConfigMap configMap) {
	}

	public FactoryInstance createFactoryInstance(String id, ConfigMap properties) {
		FactoryInstance instance = new FactoryInstance(this, id, properties);
		// The source property names the bean; without it the destination id itself is used as the
		// bean name.
		instance.setSource(properties.getPropertyAsString(SOURCE, instance.getId()));
		return instance;
	}

	public Object lookup(FactoryInstance instance) {
		// Looked up on each call rather than cached; getRequiredWebApplicationContext throws
		// IllegalStateException when no Spring context is present.
		return WebApplicationContextUtils.getRequiredWebApplicationContext(FlexContext.getServletContext()).getBean(instance.getSource());
	}
}
