package com.fenrivan.workflow.api;

import com.fenrivan.workflow.pvm.internal.task.IWFProxy;

import java.util.List;

/**
 * Maintains proxy records, where one user names another to act for them.
 */
public interface SystemService {


    /*
     *  保存用户的代理人信息
     *  @param (po) po
     *
     * */
    String saveProxy(IWFProxy po);

    /*
     * 删除用户的代理人信息
     *
     * */
    void deleteProxy(String proxyId);

    /*
     * 查找用户的所有代理人信息（即设置的其他人是本人的代理人）
     *
     * */
    List<IWFProxy> listProxy();

    /*
     * 查找某个用户的所有代理人信息
     *
     * @param (userId) userId 某个用户
     *
     * */
    List<IWFProxy> listProxy(String userId);

    /**
     * Lists a user's proxy records limited to those in the given state.
     */
    List<IWFProxy> listProxy(String userId, String state);

    /*
     * 根据代理人ID查找代理人信息
     *
     * @param (proxyId) proxyId 代理人ID
     *
     * */
    IWFProxy findProxy(String proxyId);
    /*
     * 创建代理信息查询器
     *
     * */
    ProxyQuery createQuery();
}
