/*
 * Builds and runs a native SQL query that lists the workflow tasks a given user can act on, as
 * rows of wf_task mapped to TaskImpl. The setter methods only store values in fields and return
 * this, so filters can be chained. hql() reads those fields to assemble the SQL. applyParameters()
 * binds a value for each named parameter that hql() emitted. execute() runs both against a
 * Hibernate session for list(), uniqueResult() or count(). Conditions in hql() and
 * applyParameters() must stay paired, using the same emptiness test on the same field.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.TaskQuery;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class CustomTaskQueryImpl extends AbstractQuery implements TaskQuery {

    private static final long serialVersionUID = 1L;
    private static final Log log = Log.getLog(CustomTaskQueryImpl.class.getName());

    /**
     * Only consulted when assignee is empty; then it restricts results to rows whose assignee_ is
     * null.
     */
    protected boolean unassigned;
    protected String assignee;
    /**
     * Three states: null adds no state filter, true keeps only suspended rows, and false excludes
     * them.
     */
    protected Boolean suspended;
    protected String executionId;
    protected String processInstanceId;
    protected String processDefinitionId;
    protected String processDefinitionBranch;
    protected String activityName;
    /**
     * Filled from comma-separated strings by processDefinitionKeys() and activityNames(), then
     * bound as list parameters for SQL in clauses.
     */
    protected List<String> processDefinitionKeys;
    protected List<String> activityNames;
    protected String sendedUser;
    protected String appId;
    protected String appType;
    protected String appValue;
    protected String appSQL;
    protected String candidateGroup;
    protected String lastResult;
    protected String candidate;
    /**
     * Bound to :userid and :branchId in every query this class builds, even when null.
     */
    protected String userId;
    protected String branchId;
    /**
     * The default true adds no filter; false excludes tasks the user last handled whose
     * approve_bylast_ flag is 'N'.
     */
    protected boolean approveByLast = true;
    /**
     * When true, appId is wrapped in % on both sides and matched with like instead of compared
     * exactly.
     */
    protected boolean appIdLike = false;

    public CustomTaskQueryImpl() {
    }

    /**
     * Paging is applied in execute(), and count() throws if a page was set.
     */
    public TaskQuery page(int firstResult, int maxResults) {
        this.page = new Page(firstResult, maxResults);
        return this;
    }

    /**
     * Each optional parameter is bound only under the same emptiness test that added its
     * placeholder in hql().
     */
    protected void applyParameters(Query query) {
        // The filtered value is written back to the field, so it also applies to later executions
        // of this query object.
        if (userId != null) {
            userId = StringUtil.filterSQL(userId);
        }
        if (branchId != null) {
            branchId = StringUtil.filterSQL(branchId);
        }
        // userid and branchId appear unconditionally in the union, so they are always bound, even
        // to null.
        query.setParameter("userid", userId);
        query.setParameter("branchId", branchId);
        if (StringUtil.isNotEmpty(assignee)) {
            query.setString("assignee", assignee);
        }
        if (StringUtil.isNotEmpty(executionId)) {
            query.setParameter("executionId", executionId);
        }
        if (StringUtil.isNotEmpty(lastResult)) {
            query.setParameter("lastResult", lastResult);
        }
        if (StringUtil.isNotEmpty(processInstanceId)) {
            query.setParameter("processInstanceId", processInstanceId);
        }
        if (StringUtil.isNotEmpty(processDefinitionId)) {
            query.setParameter("processDefinitionId", processDefinitionId);
        }
        if (StringUtil.isNotEmpty(processDefinitionBranch)) {
            query.setParameter("processDefinitionBranch", processDefinitionBranch);
        }
        if (StringUtil.isNotEmpty(activityName)) {
            query.setParameter("activityName", activityName);
        }
        if (activityNames != null && !activityNames.isEmpty()) {
            query.setParameterList("activityNames", activityNames);
        }
        if (processDefinitionKeys != null && !processDefinitionKeys.isEmpty()) {
            query.setParameterList("processDefinitionKeys", processDefinitionKeys);
        }
        if (StringUtil.isNotEmpty(sendedUser)) {
            query.setParameter("sendedUser", sendedUser);
        }
        if (StringUtil.isNotEmpty(appId)) {
            // With appIdLike, an appId of "A1" is bound as "%A1%", which matches any app_id_
            // containing it.
            query.setParameter("appId", appIdLike ? "%" + appId + "%" : appId);
        }
        if (StringUtil.isNotEmpty(appType)) {
            query.setParameter("appType", appType);
        }
        if (StringUtil.isNotEmpty(appValue)) {
            // appValue and candidateGroup are always substring matches, so "abc" is bound as
            // "%abc%".
            query.setParameter("appValue", "%" + appValue + "%");
        }
        if (StringUtil.isNotEmpty(candidateGroup)) {
            query.setParameter("candidateGroup", "%" + candidateGroup + "%");
        }
    }

    /**
     * Despite the method name, the text is native SQL, which execute() runs with createSQLQuery.
     */
    public String hql() {
        StringBuilder sql = new StringBuilder();
        // Count mode wraps the union in select count(*); otherwise the query selects every column
        // of the derived table p so addEntity can map rows to TaskImpl.
        sql.append("select ");
        if (count) {
            sql.append(" count(*) from ( ");
        } else {
            sql.append("p.* from ( ");
        }
        //将待审批、代暗签和收审批三部分进行合并
        sql.append("select t.* from wf_task t ");
        sql.append("where t.assignee_ = :userid ");
        sql.append("union ");
        // Second branch: unsigned tasks where the user is a named participant.
        sql.append("select t.* from wf_task t, wf_participation p ");
        sql.append("where p.task_ = t.dbid_ and p.userid_ = :userid ");
        sql.append("and t.sign_state_ = 'unsigned' ");
        sql.append("union ");
        // Third branch: unsigned tasks whose participation group equals an approval role the user
        // holds. The task's branch must be the given branchId or 'all', or the role's branch must
        // match the participation branch.
        sql.append("select t.* from wf_task t, wf_participation p, wkf_approval_user u ");
        sql.append("where p.task_ = t.dbid_ and u.wkf_role_no = p.groupid_ ");
        sql.append("and ( t.branch_ = :branchId or u.wkf_br_no = p.branch_ or t.branch_ = 'all' ) and u.wkf_user_name = :userid ");
        sql.append("and t.sign_state_ = 'unsigned' ) p ");
        //根据外部传递过来的查询条件进行使用
        if (StringUtil.isNotEmpty(executionId)) {
            // Every filter targets columns of the derived table p after the union, so it applies
            // to rows from all three branches.
            appendWhereClause("p.execution_id_ = :executionId ", sql);
        }
        if (StringUtil.isNotEmpty(processInstanceId)) {
            appendWhereClause("p.procinst_ = :processInstanceId ", sql);
        }
        if (StringUtil.isNotEmpty(processDefinitionId)) {
            appendWhereClause("p.procdefid_ = :processDefinitionId ", sql);
        }
        if (StringUtil.isNotEmpty(processDefinitionBranch)) {
            appendWhereClause("p.procdefbranch_ = :processDefinitionBranch ", sql);
        }
        if (StringUtil.isNotEmpty(activityName)) {
            appendWhereClause("p.activity_name_ = :activityName ", sql);
        }
        if (activityNames != null && !activityNames.isEmpty()) {
            appendWhereClause("p.activity_name_ in ( :activityNames ) ", sql);
        }
        if (processDefinitionKeys != null && !processDefinitionKeys.isEmpty()) {
            appendWhereClause("p.procdefkey_ in ( :processDefinitionKeys ) ", sql);
        }
        if (StringUtil.isNotEmpty(sendedUser)) {
            appendWhereClause("p.last_operator_ = :sendedUser ", sql);
        }
        if (StringUtil.isNotEmpty(lastResult)) {
            appendWhereClause("p.last_result_ = :lastResult ", sql);
        }
        if (StringUtil.isNotEmpty(appId)) {
        	if(appIdLike){
        		appendWhereClause("p.app_id_ like :appId ", sql);
        	}else{
        		appendWhereClause("p.app_id_ = :appId ", sql);
        	}
        }
        if (StringUtil.isNotEmpty(appType)) {
            appendWhereClause("p.app_type_ = :appType ", sql);
        }
        if (StringUtil.isNotEmpty(appValue)) {
            appendWhereClause("p.app_value_ like :appValue ", sql);
        }
        // appSQL is appended as written, as a condition with no parameter of its own in
        // applyParameters().
        if (StringUtil.isNotEmpty(appSQL)) {
            appendWhereClause(appSQL, sql);
        }
        if (StringUtil.isNotEmpty(candidateGroup)) {
            appendWhereClause("p.group_ like :candidateGroup ", sql);
        }
        // assignee takes precedence; unassigned only adds its null check when no assignee is set.
        if (StringUtil.isNotEmpty(assignee)) {
            appendWhereClause("p.assignee_ = :assignee ", sql);
        } else if (unassigned) {
            appendWhereClause("p.assignee_ is null ", sql);
        }
        // Keeps rows flagged 'Y', and keeps rows flagged 'N' only when someone other than the user
        // operated last. Rows with any other flag value, or null, fail both tests and are dropped.
        if (!approveByLast) {
            appendWhereClause("((p.approve_bylast_ = 'N' and p.last_operator_ != :userid) or p.approve_bylast_ = 'Y') ", sql);
        }
        if (suspended != null) {
            if (suspended) {
                appendWhereClause("p.state_ = 'suspended' ", sql);
            } else {
                appendWhereClause("p.state_ != 'suspended' ", sql);
            }
        }
        // The count wrapper is not ordered; orderAsc and orderDesc prefix the column with p. to
        // match the derived table alias.
        if (!count) {
            appendOrderByClause(sql);
        }
        return sql.toString();
    }

    /**
     * hql() is called first because count mode changes both the SQL text and the kind of query
     * created here.
     */
    public Object execute(Session session) {
        Query query = null;
        String sql = hql();
        if (count) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Count : ").append(sql).toString());
            }
            query = session.createSQLQuery(sql);
        } else {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Select : ").append(sql).toString());
            }
            // addEntity maps each p.* row to TaskImpl, so the outer select must return all wf_task
            // columns.
            query = session.createSQLQuery(sql).addEntity(TaskImpl.class);
        }
        // Parameters are bound from the same field values that hql() used to build the text.
        applyParameters(query);
        applyPage(query);

        Object result = uniqueResult ? query.uniqueResult() : query.list();
        // In count mode the raw scalar is returned for count() to convert.
        if (count) return result;

        if (uniqueResult) {
            return result;

        } else {
            List<?> list = (List<?>) result;
            // An empty result is returned as the shared immutable Collections.EMPTY_LIST rather
            // than the list from Hibernate.
            if (list.isEmpty()) {
                return Collections.EMPTY_LIST;
            }
            return list;
        }
    }

    /**
     * The count flag must be set before the query runs, because hql() and execute() both read it.
     */
    public long count() {
        this.count = true;
        if (page != null) {
            throw new WorkflowException("page(firstResult, maxResult) and count() cannot be used together");
        }
        Object result = untypedUniqueResult();
        // A native count(*) comes back as a database-dependent numeric type, so each known type is
        // converted to long, and null counts as 0.
        if (result == null) return 0;
        if (result instanceof BigDecimal) return (((BigDecimal) result).longValue());
        if (result instanceof Integer) return ((Integer) result).intValue();
        if (result instanceof BigInteger) return ((BigInteger) result).longValue();
        else return (Long) untypedUniqueResult();
    }

    public List<Task> list() {
        return CollectionUtil.checkList(untypedList(), Task.class);
    }

    public Task uniqueResult() {
        return (Task) untypedUniqueResult();
    }

    /**
     * Sets the identity used by all three union branches; branchId is only read by the third.
     */
    public TaskQuery candidate(String userId, String branchId) {
        this.userId = userId;
        this.branchId = branchId;
        return this;
    }

    public TaskQuery executionId(String executionId) {
        this.executionId = executionId;
        return this;
    }

    public TaskQuery lastResult(String lastResult) {
        this.lastResult = lastResult;
        return this;
    }

    public TaskQuery processInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
        return this;
    }

    @Override
    public TaskQuery processDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
        return this;
    }

    public TaskQuery activityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    /**
     * Replaces earlier keys only when the argument is non-empty; null or "" leaves the previous
     * keys in place. StringUtils.split skips empty tokens, so "k1,,k2" gives [k1, k2].
     */
    public TaskQuery processDefinitionKeys(String processkeys) {
        if(StringUtil.isNotEmpty(processkeys)){
            if(processDefinitionKeys==null){
                processDefinitionKeys = new ArrayList<String>();
            }else{
                processDefinitionKeys.clear();
            }

        }else{
            return this;
        }
        String[] keys = StringUtils.split(processkeys, ",");
        for(String key : keys) {
            processDefinitionKeys.add(key);
        }

        return this;
    }

    /**
     * Parses like processDefinitionKeys(): "a,b" yields two names for the in clause, and an empty
     * argument keeps the previous list.
     */
    public TaskQuery activityNames(String strActivityNames) {
        if(StringUtil.isNotEmpty(strActivityNames)){
            if(activityNames==null){
                activityNames = new ArrayList<String>();
            }else{
                activityNames.clear();
            }

        }else{
            return this;
        }
        String[] keys = StringUtils.split(strActivityNames, ",");
        for(String key : keys) {
            activityNames.add(key);
        }
        return this;
    }

    public TaskQuery suspended() {
        this.suspended = true;
        return this;
    }

    public TaskQuery notSuspended() {
        this.suspended = false;
        return this;
    }

    @Override
    public TaskQuery orderAsc(String property) {
        // property must be a wf_task column, since it is qualified with the derived table alias p.
        orderByClause = new StringBuilder("p.").append(property).append(" asc ").toString();
        return this;
    }

    @Override
    public TaskQuery orderDesc(String property) {
        orderByClause = new StringBuilder(" p.").append(property).append(" desc ").toString();
        return this;
    }

    @Override
    public TaskQuery assignee(String assignee) {
        this.assignee = assignee;
        return this;
    }

    @Override
    public TaskQuery sendedUser(String userId) {
        this.sendedUser = userId;
        return this;
    }

    @Override
    public TaskQuery unassigned() {
        // Clearing assignee lets the assignee_ is null condition in hql() take effect; a later
        // assignee() call overrides it.
        this.assignee = null;
        this.unassigned = true;
        return this;
    }

    @Override
    public TaskQuery appId(String appId) {
        this.appId = appId;
        return this;
    }

    @Override
    public TaskQuery appIdLike(String appId) {
        this.appId = appId;
        this.appIdLike = true;
        return this;
    }

    @Override
    public TaskQuery appType(String appType) {
        this.appType = appType;
        return this;
    }

    @Override
    public TaskQuery appValue(String appValue) {
        this.appValue = appValue;
        return this;
    }
    @Override
    public TaskQuery appSQL(String appSQL) {
        this.appSQL = appSQL;
        return this;
    }
    @Override
    public TaskQuery candidate(String candidate) {
        this.candidate = candidate;
        this.userId = candidate;
        this.unassigned();
        return this;
    }
    @Override
    public TaskQuery findByUserId(boolean isFindByUserId) {
        // Options this query does not support throw when called rather than being ignored.
        throw new RuntimeException("unsupported");
    }
    @Override
    public TaskQuery hasSignTask(boolean hasSignTask) {
        throw new RuntimeException("unsupported");
    }
    @Override
    public TaskQuery approveByLast(boolean approveByLast) {
        this.approveByLast = approveByLast;
        return this;
    }
    @Override
    public TaskQuery processDefinitionBranch(String processDefinitionBranch) {
        this.processDefinitionBranch = processDefinitionBranch;
        return this;
    }

    @Override
    public TaskQuery candidateGroup(String group) {
        this.candidateGroup = group;
        return this;
    }

    @Override
    public TaskQuery branchId(String branchId) {
        this.branchId = branchId;
        return this;
    }

    public TaskQuery assigneeLike(String userId)
    {
        throw new RuntimeException("unsupported method.");
    }

    public TaskQuery assigneeName(String userId)
    {
        throw new RuntimeException("unsupported method.");
    }

    public TaskQuery assigneeNameLike(String userId)
    {
        throw new RuntimeException("unsupported method.");
    }

}
