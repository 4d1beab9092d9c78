/*
 * Base activity for the MVP layer: on creation it asks the subclass for a presenter through
 * createPresenter, attaches itself as that presenter's view, then sets up the permission reminder
 * through PermissionUtil. onDestroy detaches the view again. Runtime permission requests are
 * passed to PermissionUtil, and the listener is kept in a field so the result callback can forward
 * grant results to it. The IPermissionInfo methods return empty defaults that subclasses override
 * to turn the reminder on.
 */
package com.brirevan.architecture.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.brirevan.architecture.mvp.core.IInitProcess;
import com.brirevan.architecture.mvp.core.IPermissionInfo;
import com.brirevan.architecture.mvp.core.MvpPresenter;
import com.brirevan.architecture.mvp.core.MvpView;
import com.brirevan.architecture.mvp.util.PermissionUtil;

public abstract class BaseActivity<V extends MvpView, P extends MvpPresenter<V>>
        extends Activity implements MvpView, IInitProcess, IPermissionInfo {

    private static final String TAG = "BaseActivity";

    /**
     * Holds the listener from the latest requestRunTimePermission call; each call replaces the
     * previous one, so only the most recent listener receives results.
     */
    private PermissionListener mListener;

    /**
     * Stays null until init runs; createPresenter must return a non-null presenter because
     * attachView is called on it at once.
     */
    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // The super call runs onCreate(Bundle), which has already called init; a second init would
        // attach a second presenter and never detach the first.
        if (presenter == null) {
            init();
        }
    }

    /**
     * The presenter is created and attached before the permission reminder is set up, so the
     * presenter already exists when that setup runs.
     */
    private void init() {
        presenter = createPresenter();
        presenter.attachView(this);
        PermissionUtil.initPermissionReminder(this, getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches after the super call, and without a null check, so the presenter assigned in
        // init is expected to still be set here.
        presenter.detachView();
    }

    /**
     * 申请运行时权限
     *
     * @param permissions     所需权限
     * @param permissionListener 回调对象
     */
    public void requestRunTimePermission(String[] permissions, PermissionListener permissionListener) {
        mListener = permissionListener;
        PermissionUtil.requestRunTimePermission(permissions, permissionListener, this);
    }

    /**
     * 权限回调方法
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty or null grant array finishes the activity instead of notifying the listener.
        if (grantResults == null || grantResults.length == 0) {
            finish();
            return;
        }
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, mListener);
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * Called once per init.
     */
    public abstract P createPresenter();

    @Override
    public void setCheckPermissionReminder() {

    }

    @Override
    public String getCtaTitle() {
        return "";
    }

    @Override
    public String getTip() {
        return "";
    }

    /**
     * Returning false here keeps the reminder off unless a subclass overrides it.
     */
    @Override
    public boolean needCheckPermissionReminder() {
        return false;
    }

}
