package com.fenrivan.workflow.pvm.internal.task;

/**
 * Outcome and action names shared by tasks; holds constants only and cannot be instantiated.
 */
public final class TaskConstants {

    /**
     * Outcome used when a task completes without a specified outcome.
     */
    public static final String NO_OUTCOME = "no_outcome_specified";

    /**
     * 通过
     */
    public static final String PASS = "pass";
    /**
     * Outcome name for refusal.
     */
    public static final String REFUSE = "refuse";
    /**
     * 不同意
     */
    public static final String DISAGREE = "disagree";
    /**
     * 回退动作名称
     */
    public static final String ROLLBACK = "rollback";
    /**
     * 退回动作名称
     */
    public static final String SENDBACK = "sendback";
    /**
     * 追回动作名称
     */
    public static final String RECALL = "recall";
    /**
     * 弃权
     */
    public static final String ABSTAIN= "abstain";

    private TaskConstants() {
    }
}
