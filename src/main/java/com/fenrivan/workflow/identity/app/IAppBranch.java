package com.fenrivan.workflow.identity.app;

/**
 * BranchBean接口,定义了机构信息.<br>
 */
public interface IAppBranch {
    /**
     * ID
     */
    String getBranchId();

    /**
     * 名称
     */
    String getBranchName();

    /**
     * 父级机构ID
     */
    String getParentId();

    /**
     * 上一级机构id
     */
    String getUpOne();

    /**
     * 上二级机构id
     */
    String getUpTwo();

    /**
     * 上三级机构id
     */
    String getUpThree();

    /**
     * 上四级机构id
     */
    String getUpFour();

    /**
     * 上五级机构id
     */
    String getUpFive();
}
