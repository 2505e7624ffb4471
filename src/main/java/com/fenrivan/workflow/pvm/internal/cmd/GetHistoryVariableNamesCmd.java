/*
 * Collects the distinct variable names recorded in history for one process instance. It runs an
 * HQL query over the history variable entity through the Hibernate Session taken from the
 * environment.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryVariableImpl;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

public class GetHistoryVariableNamesCmd implements Command<Set<String>> {

	private static final long serialVersionUID = 1L;
	
	private String processInstanceId;

	public GetHistoryVariableNamesCmd(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	
	@SuppressWarnings("unchecked")
	public Set<String> execute(Environment environment) throws Exception {
		Session dbsession = environment.get(Session.class);
		String hql = "select hv.variableName from "+HistoryVariableImpl.class.getName()+" hv where hv.processInstanceId = :processInstanceId";
		Query query = dbsession.createQuery(hql);
		// This binds a named parameter; a null processInstanceId is not rejected here or in the
		// constructor.
		query.setParameter("processInstanceId", processInstanceId);
		// Wrapping the result in a HashSet drops names repeated across several history rows, and
		// row order is not kept.
		return new HashSet<String>(query.list());
	}

}
