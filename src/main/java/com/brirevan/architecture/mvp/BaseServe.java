/*
 * Base for services; keeps the application context instead of the context passed in.
 */
package com.brirevan.architecture.mvp;

import android.content.Context;

public class BaseServe<T> {

    protected Context mContext;


    public BaseServe(Context context) {
        mContext = context.getApplicationContext();
    }
}
