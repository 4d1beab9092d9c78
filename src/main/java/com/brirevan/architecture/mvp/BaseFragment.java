package com.brirevan.architecture.mvp;

import android.app.Fragment;
import android.os.Bundle;

import com.brirevan.architecture.mvp.core.MvpPresenter;
import com.brirevan.architecture.mvp.core.MvpView;

/**
 * Base fragment that creates a presenter and attaches this fragment as its view on creation, and
 * detaches it on destroy, like BaseActivity.
 */
public abstract class BaseFragment<V extends MvpView, P extends MvpPresenter<V>> extends Fragment
        implements MvpView {

    protected P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter runs after super.onCreate, so a subclass may already use fragment state
        // in it. A recreated fragment gets a new presenter.
        presenter = createPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the presenter's getView returns null, so work that finishes after the
        // fragment is destroyed finds no view.
        presenter.detachView();
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * Called once in each onCreate. It must not return null, because attachView is called on the
     * result at once.
     */
    public abstract P createPresenter();
}
