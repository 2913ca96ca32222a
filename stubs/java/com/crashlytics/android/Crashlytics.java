// Stand-in for Crashlytics (Fabric, not served by a registry): members this app calls only.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash reporting. With no network, reports are only kept by the kit: the user id and the
 * exceptions logged.
 */
public class Crashlytics extends Kit {

    private final List<Throwable> mLoggedExceptions = new ArrayList<>();
    private String mUserIdentifier;

    /** The kit started by Fabric.with, or null before that. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void setUserIdentifier(String identifier) {
        started().mUserIdentifier = identifier;
    }

    public static void logException(Throwable throwable) {
        started().mLoggedExceptions.add(throwable);
    }

    private static Crashlytics started() {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null) {
            throw new IllegalStateException("Crashlytics must be initialized by Fabric.with first");
        }
        return crashlytics;
    }
}
