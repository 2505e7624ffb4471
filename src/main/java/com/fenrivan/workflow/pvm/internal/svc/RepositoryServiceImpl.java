/*
 * Handles deployments and process definitions through the inherited commandService. create returns
 * a deployment builder that is given the commandService directly. The two query factories take a
 * query from a command and set the service on it before handing it out. Every other method runs
 * exactly one command. suspend, activate and delete all run DeploymentCmd on the same deployment
 * id and differ only in the second argument: a state constant for the first two, a delete marker
 * for the last.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import com.fenrivan.workflow.api.Deployment;
import com.fenrivan.workflow.api.DeploymentQuery;
import com.fenrivan.workflow.api.NewDeployment;
import com.fenrivan.workflow.api.ProcessDefinition;
import com.fenrivan.workflow.api.ProcessDefinitionQuery;
import com.fenrivan.workflow.api.RepositoryService;
import com.fenrivan.workflow.pvm.internal.cmd.CreateDeploymentQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CreateProcessDefinitionQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.DeploymentCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetLatestProcessDefinitionCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetProcessDefinitionCmd;
import com.fenrivan.workflow.pvm.internal.cmd.UpdateProcessDescriptionCmd;
import com.fenrivan.workflow.pvm.internal.query.DeploymentQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProcessDefinitionQueryImpl;
import com.fenrivan.workflow.pvm.internal.repository.DeploymentImpl;

public class RepositoryServiceImpl extends AbstractServiceImpl implements RepositoryService {

	public NewDeployment create() {
		// The deployment is constructed around commandService, so it needs no separate binding
		// step like the queries below.
		return new DeploymentImpl(commandService);
	}

	public ProcessDefinitionQuery createProcessDefinitionQuery() {
		// The query comes from a command and gets the commandService set before it leaves this
		// method. createDeploymentQuery follows the same two steps.
		ProcessDefinitionQueryImpl query = commandService.execute(new CreateProcessDefinitionQueryCmd());
		query.setCommandService(commandService);
		return query;
	}

	public DeploymentQuery createDeploymentQuery() {
		DeploymentQueryImpl query = commandService.execute(new CreateDeploymentQueryCmd());
		query.setCommandService(commandService);
		return query;
	}

	public ProcessDefinition findProcessDefinitionById(String processDefinitionId) {
		return commandService.execute(new GetProcessDefinitionCmd(processDefinitionId));
	}

	/**
	 * Looks up by key, not by id; the key is passed to the command unchanged.
	 */
	public ProcessDefinition findLatestProcessDefinition(String processDefinitionKey) {
		return commandService.execute(new GetLatestProcessDefinitionCmd(processDefinitionKey));
	}

	public void suspend(String deploymentId) {
		commandService.execute(new DeploymentCmd(deploymentId, Deployment.STATE_SUSPENDED));
	}

	public void activate(String deploymentId) {
		commandService.execute(new DeploymentCmd(deploymentId, Deployment.STATE_ACTIVE));
	}

	/**
	 * Passes the DELETE marker in the same argument position where suspend and activate pass a
	 * deployment state.
	 */
	public void delete(String deploymentId) {
		commandService.execute(new DeploymentCmd(deploymentId, DeploymentCmd.DELETE));
	}

	public void updateDescriptionByKey(String processDefinitionKey, String description) {
		// Keyed by process definition key, not by definition id.
		commandService.execute(new UpdateProcessDescriptionCmd(processDefinitionKey, description));
	}
}
