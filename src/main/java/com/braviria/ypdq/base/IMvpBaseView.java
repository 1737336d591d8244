package com.braviria.ypdq.base;

/**
 * View层顶层接口
 */
public interface IMvpBaseView {
    /**
     * 设置View状态
     */
    void setViewStatus(int status);
}
