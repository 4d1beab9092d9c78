package com.brirevan.architecture.mvp.core;

/**
 * <p>
 * MvpView是一个标识接口，用于表明MvpPresenter类的目的就是作用于View层，初始泛型为{@link com.brirevan.architecture.mvp.BaseActivity}里面的View。
 */
public interface MvpView<P extends MvpPresenter> {

}
