package com.brirevan.architecture.mvp.core;

import java.lang.ref.WeakReference;

/**
 * Presenter of the MVP layer: the view is attached when its screen is created and detached when
 * it is destroyed. The view is held weakly so a presenter that outlives its screen does not keep
 * it alive.
 */
public class MvpPresenter<V extends MvpView> {

    private WeakReference<V> viewRef;

    /**
     * Binds the view; BaseActivity and BaseFragment pass themselves, typed as the view V.
     *
     * @param view the view this presenter acts on
     */
    @SuppressWarnings("unchecked")
    public void attachView(MvpView view) {
        // The cast is unchecked. A view that is not really a V fails only where getView's result
        // is used as a V.
        viewRef = new WeakReference<>((V) view);
    }

    /**
     * Unbinds the view, so getView returns null afterwards.
     */
    public void detachView() {
        if (viewRef != null) {
            // Clearing empties the reference for anyone else still holding it. A second call finds
            // viewRef null and does nothing.
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * @return the attached view, or null when none is attached or it was collected
     */
    protected V getView() {
        // Callers must check for null: the view can be collected even while it is attached.
        return viewRef == null ? null : viewRef.get();
    }
}
