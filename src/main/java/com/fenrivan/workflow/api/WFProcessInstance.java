/*
 * Declares read-only accessors for a process instance's current node, node type, sign state,
 * executor, group and definition id.
 */
package com.fenrivan.workflow.api;

public interface WFProcessInstance {
    /**
     * 获取节点类型
     */
    String getNodeType();

    /**
     * 获取当前节点
     */
    String getCurrentNode();

    /**
     * 获取流程状态
     */
    String getSignState();

    /**
     * 获取流程执行人
     */
    String getExecutor();

    /**
     * 获取执行人组别
     */
    String getGroup();

    /**
     * 获取流程定义ID
     */
    String getProcessDefineId();
}
