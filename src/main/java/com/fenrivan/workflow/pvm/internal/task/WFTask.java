/*
 * Holds the values of a task as plain fields behind the Task interface. Most getters and setters
 * read or write one field directly. The display helpers getIsApproved, getFormScript,
 * getAppValueScript, getAppValueMap and getCreateTimeValue compute their results by passing the
 * raw fields to the Format utility. The task identity is the numeric dbid, which getId exposes as
 * a string.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.Format;
import com.fenrivan.workflow.api.task.Task;

import java.util.Date;
import java.util.Map;

public class WFTask implements Task{
    private static final long serialVersionUID = 1L;
    /**
     * Numeric identity of the task; getId and getFormScript both derive from it.
     */
    private long dbid;
    private String name;
    private String description;
    private String assignee;
    private String executionId;
    private String state;
    private String signState;
    private Date createTime;
    private Date duedate;
    private String approveUrl;

    private String appId;

    private String appValue;

    /**
     * Raw forms value; getFormScript combines it with the task id through Format.
     */
    private String forms;

    /**
     * Count of approvals, which getIsApproved turns into a display value through
     * Format.getApproved.
     */
    private int approvedTimes;

    private TaskDefinitionImpl taskDefinition;
    /**
     * Caches the parsed form of appValue. It is filled on the first getAppValueMap call and reused
     * afterwards.
     */
    protected Map appValueMap;

    public void setDbid(long dbid) {
        this.dbid = dbid;
    }

    @Override
    public String getActivityName() {
        // TODO 待处理
        return null;
    }

    @Override
    public String getActivityType() {
        // TODO 待处理
        return null;
    }

    @Override
    public String getAppId() {
        return appId;
    }
    @Override
    public String getAppValue() {
        return appValue;
    }

    @Override
    public String getApproveUrl() {
        return approveUrl;
    }

    @Override
    public String getAssignee() {
        return assignee;
    }

    @Override
    public String getCouldRollback() {
        // TODO 待处理
        return null;
    }

    @Override
    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Date getDuedate() {
        return duedate;
    }

    @Override
    public String getExecutionId() {
        return executionId;
    }

    @Override
    public String getForms() {
        // TODO 待处理
        return null;
    }

    @Override
    public int getIsAssignNext() {
        // TODO 待处理
        return 0;
    }

    @Override
    public String getLastOperator() {
        // TODO 待处理
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getAppType() {
        return null;
    }

    @Override
    public String getLastResult() {
        return null;
    }

    @Override
    public String getLastTaskId() {
        // TODO 待处理
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParentExecutionId() {
        // TODO 待处理
        return null;
    }

    @Override
    public int getPriority() {
        // TODO 待处理
        return 0;
    }

    @Override
    public String getProcessDefinitionId() {
        // TODO 待处理
        return null;
    }

    @Override
    public Integer getProgress() {
        // TODO 待处理
        return null;
    }

    @Override
    public String getProxyUser() {
        // TODO 待处理
        return null;
    }

    @Override
    public String getSignState() {
        return signState;
    }

    @Override
    public String getViewHistory() {
        // TODO 待处理
        return null;
    }

    @Override
    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setDuedate(Date duedate) {
        this.duedate = duedate;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setPriority(int priority) {
        // TODO 待处理

    }

    @Override
    public void setProgress(Integer progress) {
        // TODO 待处理

    }

    public long getDbid() {
        return dbid;
    }

    public int getApprovedTimes() {
        return approvedTimes;
    }

    public void setApprovedTimes(int approvedTimes) {
        this.approvedTimes = approvedTimes;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public void setSignState(String signState) {
        this.signState = signState;
    }

    public void setApproveUrl(String approveUrl) {
        this.approveUrl = approveUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppValue(String appValue) {
        this.appValue = appValue;
    }

    @Override
    public boolean isAssignNext() {
        // TODO 待处理
        return false;
    }

    public boolean mustAssignNext() {
        // TODO 待处理
        return false;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setForms(String forms) {
        this.forms = forms;
    }

    /**
     * Computed on each call from approvedTimes, so it reflects the current count.
     */
    public String getIsApproved() {
        return Format.getApproved(approvedTimes);
    }

    @Override
    public String getFormScript() {
        // Passes the string id, not the raw dbid; for example, dbid 42 is passed as "42" together
        // with the forms field.
        return Format.formatTaskForm(getId(), forms);
    }

    @Override
    public String getAppValueScript() {
        return Format.formatAppValue(appValue);
    }

    /**
     * Parses appValue only while the cache is null. Once the map is built, later setAppValue calls
     * leave the cached map as it was.
     */
    public Map getAppValueMap() {
        if (this.appValueMap == null) {
            this.appValueMap = Format.formatAppValueMap(appValue);
        }
        return this.appValueMap;
    }

    /**
     * Formatting of the creation date, including a null date, is left entirely to
     * Format.formatDate.
     */
    public String getCreateTimeValue() {
        return Format.formatDate(createTime);
    }

    @Override
    public String getId() {
        // The string form of dbid; a task whose dbid was never set reports "0".
        return Long.toString(dbid);
    }

    public TaskDefinitionImpl getTaskDefinition() {
        return taskDefinition;
    }
}
