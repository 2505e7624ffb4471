/*
 * Builds and runs a native SQL task query for a user acting as proxy: it finds tasks belonging to
 * users whose active delegation to that user covers the task's process key. Setter-style methods
 * record optional filters in fields; hql() turns each set filter into a where clause on the outer
 * alias TTT, and applyParameters binds a value for exactly those filters, so the two methods must
 * stay in step. execute builds the SQL, creates either a scalar count query or a TaskImpl entity
 * query, binds parameters, applies paging and returns a list, a single task or a count.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.SysConfig;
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

/**
 * Proxy task query that returns the tasks of users who delegated their
 * processes to the given user, as a native SQL union query.
 */
public class HDProxyTaskQueryImpl extends ProxyTaskQueryImpl {

    private static final long serialVersionUID = 1L;

    private static final Log log = Log
            .getLog(HDProxyTaskQueryImpl.class.getName());

    protected boolean unassigned;

    protected String candidate;
    protected String assignee;
    /**
     * Tri-state filter: null adds no state condition, true keeps only suspended tasks, false keeps
     * all others.
     */
    protected Boolean suspended;
    protected String executionId;
    protected String processInstanceId;
    protected String processDefinitionId;
    protected String processDefinitionBranch;
    protected String activityName;
    protected String sendedUser;
    protected String appId;
    protected String appType;
    protected String appValue;
    protected String candidateGroup;

    /**
     * Filled from comma-separated strings; null or empty means the matching in-clause is left out.
     */
    protected List<String> processDefinitionKeys;
    protected List<String> activityNames;

    /**
     * The proxy user, matched against wf_proxy.proxy_user_ in both branches of the union.
     */
    protected String userId;
    protected String branchId;

    @Override
    public TaskQuery page(int firstResult, int maxResults) {
        // Stored for execute's applyPage; count() refuses to run once a page has been set.
        this.page = new Page(firstResult, maxResults);
        return this;
    }

    @Override
    protected void applyParameters(Query query) {
        // Always bound because both union branches reference :userId; a null value matches no
        // proxy row, since SQL equality with null is never true.
        query.setParameter("userId", this.userId);
        // Each optional parameter is bound only under the same condition that makes hql() emit its
        // placeholder; binding a name absent from the SQL, or leaving an emitted one unbound,
        // makes Hibernate reject the query.
        if (StringUtil.isNotEmpty(executionId)) {
            query.setParameter("executionId", this.executionId);

        }
        if (StringUtil.isNotEmpty(processInstanceId)) {
            query.setParameter("processInstanceId", this.processInstanceId);

        }
        if (StringUtil.isNotEmpty(processDefinitionId)) {
            query.setParameter("processDefinitionId", this.processDefinitionId);

        }
        if (StringUtil.isNotEmpty(processDefinitionBranch)) {
            query.setParameter("processDefinitionBranch", this.processDefinitionBranch);
        }
        if (StringUtil.isNotEmpty(activityName)) {
            query.setParameter("activityName", this.activityName);

        }

        if (StringUtil.isNotEmpty(sendedUser)) {
            query.setParameter("sendedUser", this.sendedUser);

        }

        // setParameterList expands the in-clause placeholder to one bind per element; empty lists
        // are skipped because hql() omits their clause.
        if (this.activityNames != null && !this.activityNames.isEmpty()) {
            query.setParameterList("activityNames", this.activityNames);

        }

        if (this.processDefinitionKeys != null && !this.processDefinitionKeys.isEmpty()) {
            query.setParameterList("processDefinitionKeys", this.processDefinitionKeys);

        }

        if (StringUtil.isNotEmpty(this.appId)) {
            query.setParameter("appId", this.appId);
        }
        if (StringUtil.isNotEmpty(this.appType)) {
            query.setParameter("appType", this.appType);
        }
        if (StringUtil.isNotEmpty(this.appValue)) {
            // Wrapped in % for a substring like match: "abc" is bound as "%abc%", and any % or _
            // inside the value also acts as a wildcard.
            query.setParameter("appValue", "%" + this.appValue + "%");
        }
        if (StringUtil.isNotEmpty(this.candidateGroup)) {
            query.setParameter("candidateGroup", "%" + this.candidateGroup + "%");
        }
    }

    @Override
    public String hql() {

        // This text is concatenated straight into both branches rather than bound, so it must be a
        // valid SQL expression for the target database.
        String sysdate = SysConfig.getSysdate();

        // Union of tasks assigned to the delegating users and tasks the
        // delegating users participate in, limited to active proxies.
        StringBuilder sql = new StringBuilder();

        sql.append("select ");

        // In count mode the union is wrapped as count(*) from ( ... ) TTT so execute gets one
        // scalar row; otherwise TTT.* returns task columns for entity mapping.
        if (count) {
            sql.append(" count(*) from ( ");
        } else {
            sql.append("TTT.* from ( ");
        }

        // First branch: enabled proxies naming userId whose start_ and end_ enclose sysdate,
        // joined to wf_proxy_process for the delegated process keys, then tasks assigned to the
        // delegating user with a matching procdefkey_.
        sql.append("select wt.* from (").append("select wp.user_, wpp.process_key_ ").append("from wf_proxy wp, wf_proxy_process wpp ").append("where wp.proxy_user_ = :userId and wp.state_ = 'enabled' ").append(" and wp.start_ < ").append(sysdate).append(" and wp.end_ > ").append(sysdate).append(" and wp.dbid_ = wpp.proxy_id_ ").append(") t, wf_task wt ").append("where wt.assignee_ = t.user_ ").append("and wt.procdefkey_ = t.process_key_ ");
        // UNION rather than UNION ALL drops rows both branches return, so a task the delegating
        // user is assigned and also participates in appears once.
        sql.append(" union ");
        // Second branch: the same active proxy set joined to wf_participation by the delegating
        // user, then the tasks those participation rows point to, again limited to delegated
        // process keys.
        sql.append("select wt.* from (").append("select u.task_, process_key_ from ").append("(select wp.user_, wpp.process_key_ from wf_proxy wp, wf_proxy_process wpp ").append("where wp.proxy_user_ = :userId and wp.state_ = 'enabled' ").append("and wp.start_ < ").append(sysdate).append(" and wp.end_ > ").append(sysdate).append(" and wp.dbid_ = wpp.proxy_id_ ").append(") t, wf_participation u ").append("where t.user_ = u.userid_ ").append(") tt, wf_task wt ").append("where tt.task_ = wt.dbid_ ").append("and tt.process_key_ = wt.procdefkey_ ");


        // Every filter and order clause below refers to this outer alias, not to the inner wt
        // alias.
        sql.append(") TTT ");

        if (StringUtil.isNotEmpty(executionId)) {
            appendWhereClause("TTT.execution_id_ = :executionId ", sql);
        }
        if (StringUtil.isNotEmpty(processInstanceId)) {
            appendWhereClause("TTT.procinst_ = :processInstanceId ", sql);
        }
        if (StringUtil.isNotEmpty(processDefinitionId)) {
            appendWhereClause("TTT.procdefid_ = :processDefinitionId ", sql);
        }

        if (StringUtil.isNotEmpty(processDefinitionBranch)) {
            appendWhereClause("TTT.procdefbranch_ = :processDefinitionBranch ", sql);
        }

        if (StringUtil.isNotEmpty(activityName)) {
            appendWhereClause("TTT.activity_name_ = :activityName ", sql);
        }

        if (this.activityNames != null && !this.activityNames.isEmpty()) {
            appendWhereClause("TTT.activity_name_ in ( :activityNames ) ", sql);
        }
        if (this.processDefinitionKeys != null && !this.processDefinitionKeys.isEmpty()) {
            appendWhereClause("TTT.procdefkey_ in ( :processDefinitionKeys ) ", sql);
        }
        if (StringUtil.isNotEmpty(sendedUser)) {
            appendWhereClause("TTT.last_operator_ = :sendedUser ", sql);
        }


        // Suspension is tested with literals, so applyParameters binds nothing for it.
        if (this.suspended != null) {
            if (this.suspended) {
                appendWhereClause("TTT.state_ = 'suspended' ", sql);
            } else {
                appendWhereClause("TTT.state_ != 'suspended' ", sql);
            }
        }

        if (StringUtil.isNotEmpty(this.appId)) {
            appendWhereClause("TTT.app_id_ = :appId ", sql);
        }
        if (StringUtil.isNotEmpty(this.appType)) {
            appendWhereClause("TTT.app_type_ = :appType ", sql);
        }
        if (StringUtil.isNotEmpty(this.appValue)) {
            appendWhereClause("TTT.app_value_ like :appValue ", sql);
        }
        if (StringUtil.isNotEmpty(this.candidateGroup)) {
            appendWhereClause("TTT.group_ like :candidateGroup ", sql);
        }
        // Ordering is left off count queries because it cannot change the total.
        if (!count) {
            appendOrderByClause(sql);
        }

        return sql.toString();
    }

    @Override
    public Object execute(Session session) {
        Query query = null;

        String sql = hql();

        if (count) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Count : ").append(sql).toString());
            }
            // Without addEntity the count returns as a raw scalar whose Java type depends on the
            // JDBC driver, which is why count() checks several number types.
            query = session.createSQLQuery(sql);
        } else {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Select : ").append(sql).toString());
            }
            // addEntity maps the TTT.* columns onto TaskImpl, so the outer select must keep every
            // column the TaskImpl mapping needs.
            query = session.createSQLQuery(sql).addEntity(TaskImpl.class);
        }

        applyParameters(query);
        applyPage(query);


        Object result = uniqueResult ? query.uniqueResult() : query.list();

        if (count) {
            return result;
        } else if (uniqueResult) {
            return result;
        } else {
            List<?> list = (List<?>) result;
            if (list.isEmpty()) {
                // An empty result becomes the shared immutable Collections.EMPTY_LIST, so callers
                // must not add to the returned list.
                return Collections.EMPTY_LIST;
            }
        }
        return result;
    }

    @Override
    public long count() {
        // Setting count switches both hql() and execute into count mode.
        this.count = true;
        if (this.page != null)
            throw new WorkflowException("page(firstResult, maxResult) and count() cannot be used together");
        Object result = untypedUniqueResult();
        if (result == null) {
            return 0L;
        }
        // Each known numeric scalar is narrowed to long, for example a BigDecimal of 42 returns
        // 42L.
        if ((result instanceof BigDecimal)) {
            return ((BigDecimal) result).longValue();
        }
        if ((result instanceof Integer)) {
            return ((Integer) result).longValue();
        }
        if ((result instanceof BigInteger)) {
            return ((BigInteger) result).longValue();
        }

        // Any other type is cast as Long; a different number type would raise ClassCastException.
        return (Long) untypedUniqueResult();
    }

    @Override
    public List<Task> list() {
        return CollectionUtil.checkList(untypedList(), Task.class);
    }

    @Override
    public Task uniqueResult() {
        return (Task) untypedUniqueResult();
    }

    @Override
    public TaskQuery candidate(String userId, String branchId) {
        // branchId is stored alongside the proxy user; branchId(String) later overwrites it.
        this.userId = userId;
        this.branchId = branchId;
        return this;
    }


    @Override
    public TaskQuery executionId(String executionId) {
        this.executionId = executionId;
        return this;
    }

    @Override
    public TaskQuery processInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
        return this;
    }

    @Override
    public TaskQuery processDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
        return this;
    }

    @Override
    public TaskQuery activityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    @Override
    public TaskQuery suspended() {
        this.suspended = true ;
        return this;
    }

    @Override
    public TaskQuery notSuspended() {
        this.suspended = false;
        return this;
    }

    @Override
    public TaskQuery orderAsc(String property) {
        // The property is spliced into SQL after the TTT. prefix, so it is checked first;
        // "create_" yields "TTT.create_ asc ". Each call replaces any earlier ordering.
        checkOrderProperty(property);
        this.orderByClause = new StringBuilder("TTT.").append(property).append(" asc ").toString();
        return this;
    }

    @Override
    public TaskQuery orderDesc(String property) {
        checkOrderProperty(property);
        this.orderByClause = new StringBuilder(" TTT.").append(property).append(" desc ").toString();
        return this;
    }

    /**
     * Accepts only letters, digits and underscores, Unicode letters included, so "name_ desc" or
     * "a.b" throws WorkflowException, as do null and empty strings.
     */
    private static void checkOrderProperty(String property) {
        if (property == null || property.isEmpty()) {
            throw new WorkflowException("invalid order property: " + property);
        }
        for (int i = 0; i < property.length(); i++) {
            char c = property.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                throw new WorkflowException("invalid order property: " + property);
            }
        }
    }

    @Override
    public TaskQuery assignee(String userId) {
        // Filtering on a fixed assignee is not offered by this query and always throws.
        throw new RuntimeException("unsupported");
    }

    @Override
    public TaskQuery candidate(String candidate) {
        this.candidate = candidate;
        // Also switches to unassigned mode, clearing any assignee value.
        this.unassigned();
        return this;
    }

    @Override
    public TaskQuery sendedUser(String userId) {
        sendedUser = userId;
        return this;
    }

    @Override
    public TaskQuery unassigned() {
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
    public TaskQuery processDefinitionKeys(String processkeys) {
        // Null or empty input leaves any earlier list untouched; otherwise the list is cleared and
        // refilled, so a later call replaces rather than appends.
        if (StringUtil.isNotEmpty(processkeys)) {
            if (this.processDefinitionKeys == null) {
                this.processDefinitionKeys = new ArrayList<>();
            } else {
                processDefinitionKeys.clear();
            }

            // StringUtils.split drops empty tokens but does not trim, so "a,,b" gives [a, b] and
            // "a, b" gives [a, " b"].
            String[] keys = StringUtils.split(processkeys, ",");

            for (String key : keys) {
                this.processDefinitionKeys.add(key);
            }
        }
        return this;
    }

    @Override
    public TaskQuery activityNames(String strActivityNames) {
        // Same replace-on-set rule as processDefinitionKeys: empty input keeps the old list, new
        // input replaces it.
        if (StringUtil.isNotEmpty(strActivityNames)) {
            if (this.activityNames == null) {
                this.activityNames = new ArrayList<>();
            } else {
                this.activityNames.clear();
            }

            String[] keys = StringUtils.split(strActivityNames, ",");

            for (String key : keys) {
                this.activityNames.add(key);
            }
        }
        return this;
    }

    @Override
    public TaskQuery findByUserId(boolean isFindByUserId) {
        // Not supported for proxy queries; always throws.
        throw new RuntimeException("unsupported");
    }

    @Override
    public TaskQuery hasSignTask(boolean hasSignTask) {
        throw new RuntimeException("unsupported");
    }

    @Override
    public TaskQuery approveByLast(boolean approveByLast) {
        throw new RuntimeException("unsupported");
    }

    @Override
    public TaskQuery processDefinitionBranch(String processDefinitionBranch) {
        this.processDefinitionBranch = processDefinitionBranch;
        return this;
    }

    @Override
    public TaskQuery candidateGroup(String group) {
        // Bound later as %group% in a like test against TTT.group_, so any task whose group text
        // contains the value matches.
        this.candidateGroup = group;
        return this;
    }

    @Override
    public TaskQuery branchId(String branchId) {
        // Overwrites the branchId that candidate(userId, branchId) may have set.
        this.branchId = branchId;
        return this;
    }
}
