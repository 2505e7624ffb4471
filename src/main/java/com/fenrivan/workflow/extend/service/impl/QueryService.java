package com.fenrivan.workflow.extend.service.impl;

import app.util.toolkit.Ipage;

import com.fenrivan.workflow.identity.dao.IQueryDAO;
import com.fenrivan.workflow.identity.service.interfaces.IQueryService;
import com.fenrivan.workflow.query.domain.WorkflowActivity;
import com.fenrivan.workflow.query.domain.WorkflowInstance;
import com.fenrivan.workflow.query.domain.WorkflowTask;

/**
 * Builds paged results for workflow activities, instances and tasks. Each method asks IQueryDAO
 * for the total count and initializes the Ipage with it. It then lets the criteria object take its
 * start and end numbers from that page, runs the list query and stores the rows as the page
 * result. Exceptions pass through unchanged.
 */
public class QueryService implements IQueryService {
	private IQueryDAO queryDAO;

	public Ipage listActivity(Ipage ipage, WorkflowActivity workflowActivity)
			throws Exception {
		try {
			// The count must come first, because the criteria's row bounds are read from the page
			// only after its counts are set.
			ipage.initPageCounts(queryDAO.getCount(workflowActivity));
			workflowActivity.setStartNumAndEndNum(ipage);
			ipage.setResult(queryDAO.listActivity(workflowActivity));
			return ipage;
		} catch (Exception e) {
			throw e;
		}
	}

	public Ipage listInstance(Ipage ipage, WorkflowInstance workflowInstance)
			throws Exception {
		try {
			ipage.initPageCounts(queryDAO.getCount(workflowInstance));
			workflowInstance.setStartNumAndEndNum(ipage);
			ipage.setResult(queryDAO.listInstance(workflowInstance));
			return ipage;
		} catch (Exception e) {
			throw e;
		}
	}

	public Ipage listTask(Ipage ipage, WorkflowTask workflowTask)
			throws Exception {
		try {
			ipage.initPageCounts(queryDAO.getCount(workflowTask));
			workflowTask.setStartNumAndEndNum(ipage);
			ipage.setResult(queryDAO.listTask(workflowTask));
			return ipage;
		} catch (Exception e) {
			throw e;
		}
	}

	public IQueryDAO getQueryDAO() {
		return queryDAO;
	}

	public void setQueryDAO(IQueryDAO queryDAO) {
		this.queryDAO = queryDAO;
	}

}
