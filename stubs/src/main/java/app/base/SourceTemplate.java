/*
 * Stand-in for the host company's framework class app.base.SourceTemplate, which cannot be had:
 * holds the Spring ApplicationContext that the start hands it, for code that looks beans up.
 */
package app.base;

import org.springframework.context.ApplicationContext;

public class SourceTemplate {

	private static ApplicationContext context;

	public static void setContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getSpringContextInstance() {
		return context;
	}
}
