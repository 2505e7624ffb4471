/*
 * Holds one key-value entry that a deployment keeps for a single process definition, storing
 * either a string or a long value. DeploymentImpl.setProperty creates entries through the
 * package-private constructor. The constants name the keys that RepositorySession and DbSession
 * look up: the id and description are read as strings and the version as a long.
 */
package com.fenrivan.workflow.pvm.internal.repository;

import java.io.Serializable;

/**
 * 部署中一个流程定义的一项属性: objectName 为流程定义的key
 */
public class DeploymentProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_PROCESS_DEFINITION_ID = "pdid";
	public static final String KEY_VERSION = "pdversion";
	public static final String KEY_BRANCH = "pdbranch";
	public static final String KEY_DESCRIPTION = "pddescription";

	private long dbid;
	private DeploymentImpl deployment;
	private String objectName;
	private String key;
	private String stringValue;
	private Long longValue;

	public DeploymentProperty() {
	}

	DeploymentProperty(DeploymentImpl deployment, String objectName, String key) {
		this.deployment = deployment;
		this.objectName = objectName;
		this.key = key;
	}

	public DeploymentImpl getDeployment() {
		return deployment;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getKey() {
		return key;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public Long getLongValue() {
		return longValue;
	}

	public void setLongValue(Long longValue) {
		this.longValue = longValue;
	}
}
