/*
 * Forwards a user identifier and caught exceptions to Crashlytics only in non-debug builds. Both
 * static methods share one build flag and swallow any Throwable from the reporting library by
 * printing its stack trace.
 */
package com.b2w.droidwork;

import com.b2w.droidwork.application.B2WApplication;
import com.crashlytics.android.Crashlytics;

public class CrashlyticsUtils {

    /**
     * Read once when the class loads, so later changes to the application flag are not seen.
     */
    private static final Boolean IS_DEBUG = B2WApplication.IS_DEBUG;

    public static void logUserInfo(String userName ){
        if (!IS_DEBUG) {
            try {
                Crashlytics.getInstance();
                Crashlytics.setUserIdentifier(userName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void logException(Throwable e) {
        if (!IS_DEBUG) {
            try {
                Crashlytics.getInstance();
                Crashlytics.logException(e);
            } catch (Throwable c) {
                c.printStackTrace();
            }
        }
    }
}
