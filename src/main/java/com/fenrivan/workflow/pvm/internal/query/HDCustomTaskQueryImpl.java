/*
 * Lists a user's tasks from two sources: tasks assigned directly to the user, and unsigned tasks
 * where the user is a named participant. Unlike the parent query, it has no role- and branch-based
 * part. It overrides hql() and applyParameters() together and inherits execution, paging, counting
 * and every filter setter from CustomTaskQueryImpl. The lastResult and appSQL filters and the
 * appIdLike switch are stored by inherited setters but are not read here, and appId always matches
 * exactly.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import org.hibernate.Query;

public class HDCustomTaskQueryImpl extends CustomTaskQueryImpl {

    private static final long serialVersionUID = 1L;
    private static final Log log = Log.getLog(HDCustomTaskQueryImpl.class.getName());

    public HDCustomTaskQueryImpl() {
    }

    /**
     * Binds only the names this class's hql() emits; branchId and lastResult are not bound because
     * neither placeholder appears in its SQL.
     */
    protected void applyParameters(Query query) {
        if (userId != null) {
            userId = StringUtil.filterSQL(userId);
        }
        // branchId is still passed through filterSQL and stored, although the SQL in this class
        // does not read it.
        if (branchId != null) {
            branchId = StringUtil.filterSQL(branchId);
        }
        query.setParameter("userid", userId);
        if (StringUtil.isNotEmpty(assignee)) {
            query.setString("assignee", assignee);
        }
        if (StringUtil.isNotEmpty(executionId)) {
            query.setParameter("executionId", executionId);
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
            // Bound as given, with no % wrapping, to match the exact comparison in hql().
            query.setParameter("appId", appId);
        }
        if (StringUtil.isNotEmpty(appType)) {
            query.setParameter("appType", appType);
        }
        // Substring matches as in the parent: "abc" is bound as "%abc%".
        if (!StringUtil.isEmpty(appValue)) {
            query.setParameter("appValue", "%" + appValue + "%");
        }
        if (!StringUtil.isEmpty(candidateGroup)) {
            query.setParameter("candidateGroup", "%" + candidateGroup + "%");
        }
    }

    /**
     * Uses the same wrapper as the parent: count(*) around the union in count mode, otherwise p.*
     * so rows map to TaskImpl.
     */
    public String hql() {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        if (count) {
            sql.append(" count(*) from ( ");
        } else {
            sql.append("p.* from ( ");
        }
        //将待办和待暗签两部分进行合并
        sql.append("select t.* from wf_task t ");
        // Because union removes identical rows, a task that is assigned to the user and also lists
        // them as an unsigned participant appears once.
        sql.append("where t.assignee_ = :userid ");
        sql.append("union ");
        sql.append("select t.* from wf_task t, wf_participation p ");
        sql.append("where p.task_ = t.dbid_ and p.userid_ = :userid ");
        sql.append("and t.sign_state_ = 'unsigned' ) p ");
        //根据外部传递过来的查询条件进行使用
        if (!StringUtil.isEmpty(executionId)) {
            // Filters apply to the derived table p. They match the parent's list except for
            // lastResult, appSQL and the like form of appId.
            appendWhereClause("p.execution_id_ = :executionId ", sql);
        }
        if (!StringUtil.isEmpty(processInstanceId)) {
            appendWhereClause("p.procinst_ = :processInstanceId ", sql);
        }
        if (!StringUtil.isEmpty(processDefinitionId)) {
            appendWhereClause("p.procdefid_ = :processDefinitionId ", sql);
        }
        if (!StringUtil.isEmpty(processDefinitionBranch)) {
            appendWhereClause("p.procdefbranch_ = :processDefinitionBranch ", sql);
        }
        if (!StringUtil.isEmpty(activityName)) {
            appendWhereClause("p.activity_name_ = :activityName ", sql);
        }
        if (activityNames != null && !activityNames.isEmpty()) {
            appendWhereClause("p.activity_name_ in ( :activityNames ) ", sql);
        }
        if (processDefinitionKeys != null && !processDefinitionKeys.isEmpty()) {
            appendWhereClause("p.procdefkey_ in ( :processDefinitionKeys ) ", sql);
        }
        if (!StringUtil.isEmpty(sendedUser)) {
            appendWhereClause("p.last_operator_ = :sendedUser ", sql);
        }
        if (!StringUtil.isEmpty(appId)) {
            appendWhereClause("p.app_id_ = :appId ", sql);
        }
        if (!StringUtil.isEmpty(appType)) {
            appendWhereClause("p.app_type_ = :appType ", sql);
        }
        if (!StringUtil.isEmpty(appValue)) {
            appendWhereClause("p.app_value_ like :appValue ", sql);
        }
        if (!StringUtil.isEmpty(candidateGroup)) {
            appendWhereClause("p.group_ like :candidateGroup ", sql);
        }
        // As in the parent, assignee takes precedence over unassigned.
        if (!StringUtil.isEmpty(assignee)) {
            appendWhereClause("p.assignee_ = :assignee ", sql);
        } else if (unassigned) {
            appendWhereClause("p.assignee_ is null ", sql);
        }
        // With approveByLast false, rows flagged 'N' survive only when the user was not the last
        // operator; :userid is already bound for the union.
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
        // Ordering comes from orderAsc or orderDesc and is skipped in count mode.
        if (!count) {
            appendOrderByClause(sql);
        }
        return sql.toString();
    }

}
