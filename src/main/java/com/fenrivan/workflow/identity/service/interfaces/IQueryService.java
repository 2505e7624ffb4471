package com.fenrivan.workflow.identity.service.interfaces;

import app.util.toolkit.Ipage;

import com.fenrivan.workflow.query.domain.WorkflowActivity;
import com.fenrivan.workflow.query.domain.WorkflowInstance;
import com.fenrivan.workflow.query.domain.WorkflowTask;

/**
 * 数据查询服务
 */
public interface IQueryService {

    /**
     * 获取任务
     *
     * @param wfTask wfTask
     * @param ipage ipage
     * @return Ipage
     * @throws Exception Exception
     */
    public Ipage listTask(Ipage ipage, WorkflowTask wfTask) throws Exception;

    /**
     * 获取流程实例
     *
     * @param wfInstance wfInstance
     * @param ipage ipage
     * @return Ipage
     * @throws Exception Exception
     */
    public Ipage listInstance(Ipage ipage, WorkflowInstance wfInstance) throws Exception;

    /**
     * 获取流程活动
     *
     * @param wfActi WorkflowActivity
     * @param ipage ipage
     * @return Ipage
     * @throws Exception Exception
     */
    public Ipage listActivity(Ipage ipage, WorkflowActivity wfActi) throws Exception;
}
