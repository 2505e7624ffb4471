/*
 * Stand-in for the host company's framework class app.base.BaseIbatisDao, which cannot be had:
 * an iBatis DAO base over Spring's SqlMapClientDaoSupport with a logger named log.
 */
package app.base;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public abstract class BaseIbatisDao extends SqlMapClientDaoSupport {

	protected final Logger log = Logger.getLogger(getClass());
}
