/*
 * Reads task variables into a new map, either the given names or every key the task has.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 按名称取任务上的变量; 不给名称时取全部
 */
public class GetTaskVariablesCmd extends AbstractCommand<Map<String, Object>> {

	private static final long serialVersionUID = 1L;

	private String taskId;
	private Set<String> variableNames;

	public GetTaskVariablesCmd(String taskId, Set<String> variableNames) {
		this.taskId = taskId;
		this.variableNames = variableNames;
	}

	public Map<String, Object> execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		Map<String, Object> variables = new HashMap<String, Object>();
		// A null set means all variable keys; an empty set gives an empty map.
		for (String name : variableNames == null ? task.getVariableKeys() : variableNames) {
			// Each requested name gets an entry, even when getVariable returns null for it.
			variables.put(name, task.getVariable(name));
		}
		return variables;
	}
}
