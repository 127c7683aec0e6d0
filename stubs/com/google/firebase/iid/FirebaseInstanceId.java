// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID). Push
// registration is a service that is not rebuilt: no token is ever issued, so getToken() is null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token, or null while none has been issued. */
    public synchronized String getToken() {
        return token;
    }

    /** Drops the instance id and its token. */
    public synchronized void deleteInstanceId() {
        token = null;
    }
}
