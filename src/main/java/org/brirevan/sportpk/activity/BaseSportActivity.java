/*
 * Binds the MVP base activity to the generic view and presenter types, with empty view and data
 * setup and a plain presenter instance.
 */
package org.brirevan.sportpk.activity;

import com.brirevan.architecture.mvp.BaseActivity;
import com.brirevan.architecture.mvp.core.MvpPresenter;
import com.brirevan.architecture.mvp.core.MvpView;

public class BaseSportActivity extends BaseActivity<MvpView, MvpPresenter<MvpView>>{

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public MvpPresenter<MvpView> createPresenter() {
        return  new MvpPresenter<>();
    }

}
