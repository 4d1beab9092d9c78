package com.brirevan.architecture.mvp.core;

/**
 * 初始化进程。
 */
public interface IInitProcess {
    /**
     * 控件初始化。
     */
    void initView();

    /**
     * 数据初始化。
     */
    void initData();
}
