// Stand-in for Firebase Instance ID (not served by a registry in a usable form): members this app calls only.
package com.google.firebase.iid;

/**
 * The app instance's messaging token. Without Google's servers none is issued: the token is the
 * one the run sets with setToken, null until then.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private static String sToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        return sToken;
    }

    public static void setToken(String token) {
        sToken = token;
    }
}
