package com.fenrivan.workflow.api;

import com.fenrivan.workflow.pvm.internal.task.IWFProxy;

import java.util.Date;
import java.util.List;

/*
 * 代理人查询
 *
 * */
public interface ProxyQuery {

    /**
     * Property names accepted by orderAsc and orderDesc for sorting proxy records.
     */
    public final static String PROPERTY_USER = "user";
    public final static String PROPERTY_STARTTIME = "startTime";
    public final static String PROPERTY_ENDTIME = "endTime";
    public final static String PROPERTY_STATE = "state";

    /**
     * set the id of the user
     */
    ProxyQuery userId(String userId);

    /**
     * The Like variants take a pattern, while userId and userName match exactly.
     */
    ProxyQuery userIdLike(String userIdLike);

    ProxyQuery userName(String userName);

    ProxyQuery userNameLike(String nameLike);

    ProxyQuery state(String proxyState);

    /**
     * Start and end times filter on the proxy period; state filters on the proxy status string.
     */
    ProxyQuery startTime(Date proxyStartTime);

    ProxyQuery endTime(Date endTime);

    /**
     * set the page start location and size
     */
    ProxyQuery page(int firstResult, int maxResults);

    /**
     * order by the property in ascending order
     */
    ProxyQuery orderAsc(String property);

    /**
     * order by the property in desc order
     */
    ProxyQuery orderDesc(String property);

    /**
     * get row count
     */
    long count();

    /**
     * get the query result
     */
    List<IWFProxy> list();

    /**
     * Expects at most one matching proxy record.
     */
    IWFProxy uniqueResult();

}
