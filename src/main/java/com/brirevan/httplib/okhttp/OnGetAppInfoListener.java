package com.brirevan.httplib.okhttp;

import com.brirevan.httplib.bean.AppInfo;

/**
 * Supplies the app information sent with a request; asked once for every request.
 */
public interface OnGetAppInfoListener {

    /**
     * @return the app information for the request about to be sent, or null for none
     */
    AppInfo getAppInfo();
}
