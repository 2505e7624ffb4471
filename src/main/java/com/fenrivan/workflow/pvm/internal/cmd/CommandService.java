/*
 * Runs a Command and returns its typed result; the two constants are names for command-service
 * variants.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;

public interface CommandService {

	public static final String NAME_TX_REQUIRED_COMMAND_SERVICE = "txRequiredCommandService";

	public static final String NAME_NEW_TX_REQUIRED_COMMAND_SERVICE = "newTxRequiredCommandService";

	<T> T execute(Command<T> command);

}
