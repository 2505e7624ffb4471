/*
 * Builds the workflow process engine for a Spring setup, using a Hibernate session factory and
 * factory name injected through setters together with the application context and config resource
 * held by the parent helper. createProcessEngine passes all of them to a new ConfigurationImpl,
 * stores the built engine in the inherited processEngine field and returns it.
 */
package com.fenrivan.workflow.pvm.internal.processengine;

import com.fenrivan.workflow.api.ProcessEngine;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.cfg.ConfigurationImpl;

import org.hibernate.SessionFactory;

public class WorkflowSpringHelper extends SpringHelper {
	 private static Log log = Log.getLog(WorkflowSpringHelper.class.getName());
	  protected SessionFactory sessionFactory;
	  protected String sessionFactoryName;

	  public void setSessionFactory(SessionFactory sessionFactory) {
	    this.sessionFactory = sessionFactory;
	  }

	  public void setSessionFactoryName(String sessionFactoryName) {
	    this.sessionFactoryName = sessionFactoryName;
	  }

	  public ProcessEngine createProcessEngine() {
	    // Both values are logged only when a session factory was injected; a null factory skips
	    // the debug output entirely, including the name.
	    if ( (log.isDebugEnabled()) && (sessionFactory != null) ) {
	    	log.debug(new StringBuilder("sessionFactory: [").append(sessionFactory.getClass().getName()).append("].").toString());
	    	log.debug(new StringBuilder("sessionFactoryName: [").append(sessionFactoryName).append("].").toString());
	    }
	    // The setters must have run before this call, since the current field values are copied
	    // into the configuration here; later setter calls do not affect an engine that is already
	    // built.
	    processEngine =
	    new ConfigurationImpl()
	      .springInitiated(this.applicationContext)
	      .setResource(this.config)
	      .setHibernateSessionFactory(this.sessionFactory)
	      .setSessionFactoryName(this.sessionFactoryName)
	      .buildProcessEngine();
	
	    return processEngine;
	  }
}
