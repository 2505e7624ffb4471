/*
 * Starts a new process instance from the definition the RepositorySession finds for a key, after
 * checking that every variable the definition declares was supplied. The constructor validates the
 * key and operator and stores the operator in the variable map under the key from
 * SysConfig.getOperator(). It then passes the map to setVariables; execute and checkVariables read
 * the inherited variables field. When ownFirstTask is set, the operator, and the operator's name
 * if non-empty, become the next user before start. A non-null objectMap is put on the execution,
 * and start receives the "initial" variable.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.SysConfig;
import com.fenrivan.workflow.api.ProcessInstance;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.client.ClientProcessDefinition;
import com.fenrivan.workflow.pvm.internal.client.ClientProcessInstance;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.model.VariableDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 流程启动command-启动最新流程模型
 *
 */
public class CustomStartProcessInstanceInLatestCmd extends VariablesCmd<ProcessInstance> {

	private static final long serialVersionUID = 1L;
	
	private static final Log log = Log.getLog(CustomStartProcessInstanceInLatestCmd.class.getName());
	
	//流程key
	protected String processDefinitionKey;
	
	//流程实例key
	protected String executionKey;
	
	//流程操作人
	protected String operator;
	
	//是否操作第一节点
	protected boolean ownFirstTask;
	
	/**
	 * Holds the caller's map itself, not a copy, so the operator entry is written into the map the
	 * caller passed.
	 */
	private Map<String,Object> vars;
	
	//操作人名称 setNextUserName()使用
	private String operatorName;
	
	//ExecutionImpl对象表的objects字段
	private Map<String,Object> objectMap;
	
	/**
	 * Refuses a null key and an empty operator before any field is set; executionKey is accepted
	 * as given, including null.
	 */
	public CustomStartProcessInstanceInLatestCmd(String processDefinitionKey, String executionKey, String operator, Map<String,?> variables) {
		if (processDefinitionKey == null) {
			throw new WorkflowException("流程定义标识为空!");
		}
		if (StringUtil.isEmpty(operator)) {
			throw new WorkflowException("启动流程操作员为空!");
		}
		this.processDefinitionKey = processDefinitionKey;
		this.executionKey = executionKey;
		// A null map is replaced so the operator entry can always be added.
		if(variables == null) {
			variables = new HashMap<String, Object>();
		}
		this.vars = (Map<String,Object>) variables;
		if(StringUtil.isNotEmpty(operator)) {
			this.operator = operator;
			// Example: operator "u1" adds an entry mapping the configured operator key to "u1".
			this.vars.put(SysConfig.getOperator(),operator);
		}
		setVariables(vars);
	}

	/**
	 * 启动流程并设置流程变量
	 * @param String processDefinitionKey 流程定义key
	 * @param String executionKey 流程实例key
	 * @param String operator 流程操作人
	 * @param boolean ownFirstTask 是否操作第一节点
	 * @param Map<String,?> variables 流程变量
	 */
	public CustomStartProcessInstanceInLatestCmd(String processDefinitionKey, String executionKey, String operator, boolean ownFirstTask, Map<String,?> variables) {
		// Reuses all validation and variable setup, then records whether the operator takes the
		// first task.
		this(processDefinitionKey, executionKey, operator, variables);
		this.ownFirstTask = ownFirstTask;
	}

	public ProcessInstance execute(Environment environment) throws Exception {
		ClientProcessDefinition processDefinition = null;
		RepositorySession repositorySession = environment.get(RepositorySession.class);
		// The definition is found by key alone, and a null result becomes a WorkflowException
		// naming the key.
		processDefinition = repositorySession.findProcessDefinitionByKey(processDefinitionKey);
		if (processDefinition==null) {
			throw new WorkflowException(new StringBuilder("流程定义[").append(processDefinitionKey).append("]不存在!").toString());
		}
		//校验流程变量是否都有初始化
		checkVariables((ProcessDefinitionImpl)processDefinition);
		// Variables are checked before this call, so a missing one aborts before any instance is
		// created.
		ClientProcessInstance processInstance = processDefinition.createProcessInstance(executionKey, variables);
		//自取第一节点
		if(this.ownFirstTask) {
			((ExecutionImpl)processInstance).setNextUser(this.operator);
			// The next user is set before the identity lookup, but an unknown operator still
			// throws. A user with an empty name leaves the next user name unset.
			IdentitySession identitySession = environment.get(IdentitySession.class);
			
			// 如果用户不存在 抛出异常
			User user = identitySession.findUserById(this.operator);
			if(user == null){
				throw new WorkflowException(new StringBuilder("could not find user[").append(this.operator).append("]").toString());
			}
			this.operatorName = user.getName();
			if(StringUtil.isNotEmpty(this.operatorName)) {
				((ExecutionImpl)processInstance).setNextUserName(this.operatorName);
			}
		}
		// Runs after operatorName is resolved, so the debug line includes it when ownFirstTask is
		// set.
		showParameter();
		//设置ExecutionImpl对象表的objects字段
		if(this.objectMap != null) {
			((ExecutionImpl)processInstance).setObjectMap(objectMap);
		}
		// With a variables map present, its "initial" entry is cast to String and passed to start.
		// A missing entry passes null, and a non-String value fails the cast.
		if(variables!=null) {
			processInstance.start((String)variables.get("initial"));
		}else {
			processInstance.start();
		}
		return processInstance;
	}

	/** 
	 * 校验流程定义中声明的变量是否都已传入,缺少时抛出异常
	 * @param processDefinition
	 */
	private void checkVariables(ProcessDefinitionImpl processDefinition) {
		// Each declared variable must be a key in the variables map; a key mapped to null still
		// passes. The first missing name throws with its name and description, so declared
		// "amount" absent names "amount" in the message.
		List<VariableDefinitionImpl> vars = processDefinition.getVariableDefinitions();
		String varName = null;
		for(VariableDefinitionImpl var : vars){
			varName = var.getName();
			if(!variables.containsKey(varName)){
				throw new WorkflowException(new StringBuilder("流程变量[").append(varName).append("-").append(var.getDescription()).append("]未初始化!").toString());
			}
		}
	}

	@Override
	public void showParameter() {
		// The message is built only when debug logging is enabled.
		if (log.isDebugEnabled()) {
			StringBuilder parameter = new StringBuilder();
			parameter.append("CustomStartProcessInstanceInLatestCmd: {ProcessDefinitionKey=").append(this.processDefinitionKey)
				.append(", ExecutionKey=").append(this.executionKey)
				.append(", Operator=").append(this.operator)
				.append(", OperatorName=").append(this.operatorName)
				.append(", OwnFirstTask=").append(this.ownFirstTask)
				.append(", Variables={").append(variables.toString())
				.append("}}");
			log.debug(parameter.toString());
		}
	}

	public String getExecutionKey() {
		return executionKey;
	}

	/**
	 * Changing the key before execute changes the key handed to createProcessInstance.
	 */
	public void setExecutionKey(String executionKey) {
		this.executionKey = executionKey;
	}

}
