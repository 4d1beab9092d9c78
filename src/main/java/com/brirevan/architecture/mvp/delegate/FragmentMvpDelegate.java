/*
 * Mirrors the fragment lifecycle one callback per method, so a fragment can forward each lifecycle
 * event to an implementation. It carries the same view and presenter type bounds as BaseActivity.
 */
package com.brirevan.architecture.mvp.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brirevan.architecture.mvp.core.MvpPresenter;
import com.brirevan.architecture.mvp.core.MvpView;

public interface FragmentMvpDelegate<V extends MvpView, P extends MvpPresenter<V>> {

    void onAttach(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onViewCreated(View view, Bundle savedInstanceState);

    void onActivityCreated(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroyView();

    void onStart();

    void onStop();

    void onDetach();

    void onDestroy();
}
