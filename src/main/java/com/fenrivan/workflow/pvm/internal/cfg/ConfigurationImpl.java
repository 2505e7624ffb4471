/*
 * Builds the process engine from an XML resource: the fluent setters collect a Spring context,
 * resource path and Hibernate session factory, then buildProcessEngine creates the engine, reads
 * the resource into process-wide singletons (system config, process variables, approve URLs, task
 * forms, approve ideas, extend services) and registers each singleton with the engine. Because the
 * singletons are shared, every build adds its entries to the same instances.
 */
package com.fenrivan.workflow.pvm.internal.cfg;

import com.fenrivan.workflow.api.ProcessEngine;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.pvm.internal.processengine.ProcessEngineImpl;
import com.fenrivan.workflow.pvm.internal.sys.ApproveIdeaImpl;
import com.fenrivan.workflow.pvm.internal.sys.ApproveUrlImpl;
import com.fenrivan.workflow.pvm.internal.sys.ExtendService;
import com.fenrivan.workflow.pvm.internal.sys.ExtendServiceImpl;
import com.fenrivan.workflow.pvm.internal.sys.ProcessVarImpl;
import com.fenrivan.workflow.pvm.internal.sys.SysConfigImpl;
import com.fenrivan.workflow.pvm.internal.sys.TaskFormImpl;
import com.fenrivan.workflow.pvm.internal.sys.Var;
import com.fenrivan.workflow.pvm.internal.task.AppForm;
import com.fenrivan.workflow.pvm.internal.task.ApproveIdea;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读引擎配置文件并建出流程引擎. 配置文件的根元素下: field (name, value) 为系统配置项,
 * var (seq, apptype, name, type, desc, key, target) 为流程变量, approve-url 与 task-form
 * (desc, url, apptype) 为审批地址和任务表单, approve-idea (name, value, description) 为
 * 审批意见, extend-service (id, class) 为扩展服务
 */
public class ConfigurationImpl {

	/**
	 * Set only through springInitiated; used to resolve the session factory by bean name and
	 * handed to the engine.
	 */
	private ApplicationContext applicationContext;
	private String resource;
	private SessionFactory sessionFactory;
	private String sessionFactoryName;

	public ConfigurationImpl springInitiated(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
		return this;
	}

	public ConfigurationImpl setResource(String resource) {
		this.resource = resource;
		return this;
	}

	public ConfigurationImpl setHibernateSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		return this;
	}

	public ConfigurationImpl setSessionFactoryName(String sessionFactoryName) {
		this.sessionFactoryName = sessionFactoryName;
		return this;
	}

	public ProcessEngine buildProcessEngine() {
		// A session factory set directly wins; the bean name is only used when a Spring context is
		// also present, otherwise a null factory goes to the engine.
		if (sessionFactory == null && sessionFactoryName != null && applicationContext != null) {
			sessionFactory = (SessionFactory) applicationContext.getBean(sessionFactoryName);
		}
		ProcessEngineImpl processEngine = new ProcessEngineImpl(sessionFactory, applicationContext);
		// Must run before loanExtendService, which works on the extend services that readEntry
		// adds from the file.
		readConfiguration();
		processEngine.addObject(SysConfigImpl.getInstance());
		processEngine.addObject(ProcessVarImpl.getInstance());
		processEngine.addObject(ApproveUrlImpl.getInstance());
		processEngine.addObject(TaskFormImpl.getInstance());
		processEngine.addObject(ApproveIdeaImpl.getInstance());
		processEngine.addObject(ExtendServiceImpl.getInstance());
		ExtendServiceImpl.getInstance().loanExtendService();
		return processEngine;
	}

	private void readConfiguration() {
		// The resource path is resolved through the thread's context class loader, so it is a
		// classpath path, not a file path.
		InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (inputStream == null) {
			throw new WorkflowException("engine configuration " + resource + " not found");
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
			NodeList nodes = root.getChildNodes();
			// Only direct children of the root element are read, in file order; text and comment
			// nodes are skipped.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node instanceof Element) {
					readEntry((Element) node);
				}
			}
		} catch (WorkflowException e) {
			// Rethrown as is so a WorkflowException from an entry is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			// Parser errors and NumberFormatException from a bad seq attribute end here, wrapped
			// with the resource name.
			throw new WorkflowException("couldn't read engine configuration " + resource + ": " + e.getMessage(), e);
		} finally {
			try {
				// Closed in finally so the stream is released on success and on failure alike; a
				// close error is ignored.
				inputStream.close();
			} catch (Exception e) {
				// 读完即可
			}
		}
	}

	/**
	 * Dispatches one configuration element by tag name into its singleton; tags not listed are
	 * ignored without error.
	 */
	private void readEntry(Element element) {
		String tag = element.getTagName();
		if ("field".equals(tag)) {
			SysConfigImpl.getInstance().addField(element.getAttribute("name"), element.getAttribute("value"));
		} else if ("var".equals(tag)) {
			Var var = new Var();
			// seq defaults to 0 when the attribute is absent; a non-numeric value aborts the whole
			// read.
			var.setSeq(element.hasAttribute("seq") ? Integer.parseInt(element.getAttribute("seq")) : 0);
			var.setApptype(element.getAttribute("apptype"));
			var.setName(element.getAttribute("name"));
			var.setType(element.getAttribute("type"));
			var.setDesc(element.getAttribute("desc"));
			var.setKey(element.getAttribute("key"));
			var.setTarget(element.getAttribute("target"));
			ProcessVarImpl.getInstance().addVar(var);
		} else if ("approve-url".equals(tag) || "task-form".equals(tag)) {
			// approve-url and task-form share the same attributes and form type and differ only in
			// the registry they go to.
			AppForm form = new AppForm(element.getAttribute("desc"), element.getAttribute("url"));
			form.setApptype(element.getAttribute("apptype"));
			if ("approve-url".equals(tag)) {
				ApproveUrlImpl.getInstance().addForm(form);
			} else {
				TaskFormImpl.getInstance().addForm(form);
			}
		} else if ("approve-idea".equals(tag)) {
			ApproveIdeaImpl.getInstance().addApproveIdea(new ApproveIdea(element.getAttribute("name"), element.getAttribute("value"), element.getAttribute("description")));
		} else if ("extend-service".equals(tag)) {
			ExtendService service = new ExtendService();
			service.setId(element.getAttribute("id"));
			service.setImplClass(element.getAttribute("class"));
			ExtendServiceImpl.getInstance().addService(service);
		}
	}
}
