/*
 * Changes the state of one deployment, found by numeric id, and keeps the repository session's
 * cache in step. The action "delete" removes the deployment and drops it from the cache. The
 * action equal to the suspended state suspends it. Any other action makes it active. A missing
 * deployment raises WorkflowException before any change.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.Deployment;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.repository.DeploymentImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;

/**
 * 挂起、激活或删除一个部署, 缓存中的流程定义随之改变
 */
public class DeploymentCmd implements Command<Void> {

	private static final long serialVersionUID = 1L;

	/** 删除部署时的动作名; 其余动作为部署的新状态 */
	public static final String DELETE = "delete";

	private String deploymentId;
	private String action;

	public DeploymentCmd(String deploymentId, String action) {
		this.deploymentId = deploymentId;
		this.action = action;
	}

	public Void execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		// The id string must be numeric, or Long.parseLong throws.
		DeploymentImpl deployment = dbSession.get(DeploymentImpl.class, Long.parseLong(deploymentId));
		if (deployment == null) {
			throw new WorkflowException("deployment " + deploymentId + " doesn't exist");
		}
		RepositorySession repositorySession = environment.get(RepositorySession.class);
		if (DELETE.equals(action)) {
			dbSession.delete(deployment);
			// Cache entry removed with the same string id the caller passed, after the delete has
			// been issued.
			repositorySession.removeFromCache(deploymentId);
		} else {
			// Only the exact suspended value suspends; "active", a typo or null all set the active
			// state.
			deployment.setState(Deployment.STATE_SUSPENDED.equals(action) ? Deployment.STATE_SUSPENDED : Deployment.STATE_ACTIVE);
			// The cached definitions take the new state in the same call, so later lookups see it
			// without a reload.
			repositorySession.updateCachedState(deployment);
		}
		return null;
	}
}
