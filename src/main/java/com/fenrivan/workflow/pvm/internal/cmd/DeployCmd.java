/*
 * Saves a deployment and gives a version to each process definition it contains. Only resources
 * whose names end in ".wfdl.xml" are parsed. For each definition, the next version is one above
 * the highest version already stored for its key. That version and an id built from key and
 * version are recorded as deployment properties, along with the branch when present. The
 * deployment name is filled in from a definition when it has none.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.repository.DeploymentImpl;
import com.fenrivan.workflow.pvm.internal.repository.DeploymentProperty;
import com.fenrivan.workflow.wfdl.internal.xml.WfdlParser;

import java.util.Map;

import org.hibernate.Session;

/**
 * 部署: 解析每个 *.wfdl.xml 资源, 同一key的流程定义版本号加一, 保存部署和流程定义的属性
 */
public class DeployCmd implements Command<String> {

	private static final long serialVersionUID = 1L;

	private DeploymentImpl deployment;

	public DeployCmd(DeploymentImpl deployment) {
		this.deployment = deployment;
	}

	public String execute(Environment environment) throws Exception {
		Session session = environment.get(Session.class);
		// Zero means no timestamp was set by the caller, so the deploy time is used.
		if (deployment.getTimestamp() == 0) {
			deployment.setTimestamp(System.currentTimeMillis());
		}
		// Saved before the resources are parsed, so a parse failure aborts with the deployment
		// already part of the transaction's rollback.
		session.save(deployment);
		for (Map.Entry<String, byte[]> resource : deployment.getResources().entrySet()) {
			if (!resource.getKey().endsWith(".wfdl.xml")) {
				// Other resources, for example images or forms, are kept in the deployment but not
				// parsed.
				continue;
			}
			ProcessDefinitionImpl processDefinition = WfdlParser.parse(resource.getKey(), resource.getValue());
			String key = processDefinition.getKey();
			// Reads the highest version recorded for this key across all stored deployments.
			Long latest = (Long) session.createQuery("select max(p.longValue) from DeploymentProperty p where p.key = :version and p.objectName = :key")
					.setString("version", DeploymentProperty.KEY_VERSION).setString("key", key).uniqueResult();
			// No earlier version gives 1; a stored maximum of 3 gives 4.
			long version = latest == null ? 1 : latest + 1;
			// For key "leave" at version 4 the process definition id becomes "leave-4".
			deployment.setProperty(key, DeploymentProperty.KEY_PROCESS_DEFINITION_ID, key + "-" + version);
			deployment.setProperty(key, DeploymentProperty.KEY_VERSION, version);
			if (processDefinition.getBranch() != null) {
				deployment.setProperty(key, DeploymentProperty.KEY_BRANCH, processDefinition.getBranch());
			}
			// Only fills an empty name, so a name set by the caller or by an earlier definition in
			// the loop is kept.
			if (deployment.getName() == null) {
				deployment.setName(processDefinition.getName());
			}
		}
		return deployment.getId();
	}
}
