package com.fenrivan.workflow.identity.dao;

import com.fenrivan.workflow.query.domain.WorkflowActivity;
import com.fenrivan.workflow.query.domain.WorkflowInstance;
import com.fenrivan.workflow.query.domain.WorkflowTask;

import java.util.List;

/**
 * Query dao.
 */
public interface IQueryDAO {
    /**
     * 查询数量
     *
     * @param wfTask wfTask
     * @return int
     */
    int getCount(WorkflowTask wfTask);

    /**
     * 任务列表
     *
     * @param wfTask wfTask
     * @return List<WorkflowTask>
     */
    List<WorkflowTask> listTask(WorkflowTask wfTask);

    /**
     * 查询数量
     *
     * @param wfInstance WorkflowInstance
     * @return int
     */
    int getCount(WorkflowInstance wfInstance);

    /**
     * 流程实例列表
     *
     * @param wfInstance wfInstance
     * @return List<WorkflowInstance>
     */
    List<WorkflowInstance> listInstance(WorkflowInstance wfInstance);

    /**
     * 查询数量
     *
     * @param wfActi WorkflowActivity
     * @return int
     */
    int getCount(WorkflowActivity wfActi);

    /**
     * 流程活动列表
     *
     * @param wfActi WorkflowActivity
     * @return List<WorkflowActivity>
     */
    List<WorkflowActivity> listActivity(WorkflowActivity wfActi);

}
