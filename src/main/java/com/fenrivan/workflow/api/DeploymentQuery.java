package com.fenrivan.workflow.api;

import java.util.List;

/**
 * 该接口提供对流程定义的查询服务
 * @see Deployment
 * <br/>
 */
public interface DeploymentQuery {

	  /** 用于排序的时间戳属性，用于orderAsc或者orderDesc方法中 */
	String PROPERTY_TIMESTAMP = "timestamp";
	  /** 用于排序的状态属性，用于orderAsc或者orderDesc方法中 */
	String PROPERTY_STATE = "state";

	  /** 以指定的流程定义的ID值为查询条件 */
	DeploymentQuery deploymentId(String deploymentId);
	  /** 以已挂起的为查询条件 */
	DeploymentQuery suspended();
	  /** 以未被挂起的为查询条件 */
	DeploymentQuery notSuspended();
	  /** 以指定的属性进行升序排序,<br/>
	  可用的属性在该接口中已经作为字段<code>PROPERTY_XXX</code>已经定义好 */
	DeploymentQuery orderAsc(String property);
	  /** 以指定的属性进行降序排序,<br/>
	可用的属性在该接口中已经作为字段<code>PROPERTY_XXX</code>已经定义好 */
	DeploymentQuery orderDesc(String property);
	  /** 返回指定范围的记录值 */
	DeploymentQuery page(int firstResult, int maxResults);
	  /** 执行查询并返回实例列表 */
	List<Deployment> list();
	  /** 执行查询并返回唯一的实例，如果查询出多个记录则抛出异常 */
	Deployment uniqueResult();
	  /** 查询的结果项 */
	long count();
}
