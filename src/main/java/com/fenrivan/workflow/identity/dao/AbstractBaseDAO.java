package com.fenrivan.workflow.identity.dao;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * abstract dao.
 */
public abstract class AbstractBaseDAO extends SqlMapClientDaoSupport {

	/**
	 * batch split size
	 */
	protected static final int MAX_BATCH = 50;

}
