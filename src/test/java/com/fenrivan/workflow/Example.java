/*
 * Runs the engine from the command line as a host system would. It builds the Spring context and
 * deploys the file named by the first argument. It then finds the key of the definition in that
 * deployment and starts it as the user in the second argument. The optional business number is
 * passed along, and the user's personal tasks are printed. The finally block closes the context
 * even when deploying or starting fails.
 */
package com.fenrivan.workflow;

import com.fenrivan.workflow.api.ProcessDefinition;
import com.fenrivan.workflow.api.ProcessInstance;
import com.fenrivan.workflow.api.task.Task;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 宿主系统使用引擎的例子: 启动程序自己的 Spring 配置, 部署给定的流程定义文件, 以给定用户
 * 按key启动它, 再列出该用户的待办任务. 用法: Example 流程定义文件 用户 [业务号]
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(Constant.DEFAULT_SPRING_CONFIG);
		try {
			String deploymentId = WFUtil.getRepositoryService().create().addResourceFromFile(new File(args[0])).deploy();
			String key = null;
			// Scans every definition for one whose deployment id matches; if several match, the
			// last one wins. If none matches, key stays null and null is what the start call below
			// receives.
			for (ProcessDefinition definition : WFUtil.getRepositoryService().createProcessDefinitionQuery().list()) {
				if (deploymentId.equals(definition.getDeploymentId())) {
					key = definition.getKey();
				}
			}
			System.out.println("deployed " + key + " in deployment " + deploymentId);
			Map<String, Object> variables = new HashMap<String, Object>();
			// The business number is stored under the variable name returned by
			// SysConfig.getAppId(). It defaults to "example" when no third argument is given.
			variables.put(SysConfig.getAppId(), args.length > 2 ? args[2] : "example");
			ProcessInstance processInstance = WFUtil.getExecutionService().startProcessInstanceByKey(key, null, args[1], variables);
			System.out.println("started " + processInstance.getId());
			for (Task task : WFUtil.getTaskService().findPersonalTasks(args[1])) {
				System.out.println("task " + task.getId() + " " + task.getName() + " of " + task.getExecutionId() + " for " + task.getAssignee());
			}
		} finally {
			context.close();
		}
	}
}
