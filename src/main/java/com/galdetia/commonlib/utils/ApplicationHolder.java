/*
 * Static, so code without a Context, such as ImageLoader, can reach the Application; it is null
 * until setmApplication runs.
 */
package com.galdetia.commonlib.utils;

import android.app.Application;

/** Holds the running Application, set by BaseApp.onCreate. */
public class ApplicationHolder {
    private static Application mApplication;

    public static void setmApplication(Application application) {
        mApplication = application;
    }

    public static Application getmApplication() {
        return mApplication;
    }
}
