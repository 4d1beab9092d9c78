/*
 * Permission reminder settings; BaseActivity supplies empty defaults for them.
 */
package com.brirevan.architecture.mvp.core;

public interface IPermissionInfo {

    void setCheckPermissionReminder();

    String getCtaTitle();

    String getTip();

    boolean needCheckPermissionReminder();

}
