package com.fenrivan.workflow.identity.dao;

import com.fenrivan.workflow.pvm.internal.sys.IVar;

import java.util.List;

/**
 * VarConfig dao.
 */
public interface IVarConfigDAO {

	/**
	 * 获取变量
	 * @param  apptype apptype
     * @return List<IVar>
	 */
	public List<IVar> list(String apptype);
}
