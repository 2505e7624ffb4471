/*
 * Serializable callback that decides one String outcome for an open execution.
 */
package com.fenrivan.workflow.api.wfdl;

import com.fenrivan.workflow.api.model.OpenExecution;

import java.io.Serializable;

/**
 * 
 *         决策处理器接口
 */
public interface DecisionHandler extends Serializable {

    String decide(OpenExecution openExecution);

}
