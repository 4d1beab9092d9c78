/*
 * Extends BaseFragment with bookkeeping for a tabbed page. It stores the current tab index and the
 * total tab count, and onFragmentIndexOrCountChange updates both together. It also offers an empty
 * hook for progress while the page is changing, which subclasses may override.
 */
package com.brirevan.architecture.mvp;

import android.os.Bundle;

import com.brirevan.architecture.mvp.core.MvpPresenter;
import com.brirevan.architecture.mvp.core.MvpView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 增强的fragment，支持滑动时切页通知和设置页签位置通知。
 */
public abstract class BaseFragmentEx<V extends MvpView, P extends MvpPresenter<V>> extends BaseFragment<V, P> {

    /**
     * 页面停止滑动且完全位于目前的位置
     */
    public static final int SCROLL_STATE_IDLE = 0;
    /**
     * 页面正在被拖拽
     */
    public static final int SCROLL_STATE_DRAGGING = 1;
    /**
     * 此状态是从ScrollState_dragging到idle或者从idle到setting的过渡状态
     */
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * 总页签数
     */
    protected int count;
    /**
     * 当前页签位置
     */
    protected int index;

    /**
     * Source retention only, so this annotation is dropped at compile time and lists no allowed
     * values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageScrollState {
    }

    /**
     * 携带当前页签位置参数，供监听使用
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 携带总页签数参数，供监听使用
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 当页签改变或者页签总数改变时触发。
     *
     * @param index 目前页签的位置。
     * @param count 总页签数。
     */
    public void onFragmentIndexOrCountChange(int index, int count) {
        // Subclasses that override this should call super so that both fields stay current.
        setIndex(index);
        setCount(count);
    }

    /**
     * 页面切换过程中的回调，默认空实现。
     */
    public void onFragmentChanging(int position, int positionOffset, Bundle arguments) {
    }
}
