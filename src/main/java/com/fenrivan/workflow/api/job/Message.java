package com.fenrivan.workflow.api.job;

/**
 * 
 *         事件
 */
public interface Message extends Job {
}
