package com.fenrivan.workflow.api;

import java.io.Serializable;

/**
 * is the API of the representation of a process definition.
 * 
 */
public interface ProcessDefinition extends Serializable {

	String getName();

	String getKey();

	String getId();

	int getVersion();

	String getDeploymentId();

	String getImageResourceName();

	/** description or null if no description is available */
	String getDescription();

	String getAuthor();

	String getCreate();

	String getExpire();

	String getState();

	String getBranch();

	String getBranchName();

	String getAppType();

	/** indicates if new process instances can be started for this version */
	boolean isSuspended();

	/**
	 * Raw bytes of the definition, beside the named fields above.
	 */
	byte[] getValue();
}
