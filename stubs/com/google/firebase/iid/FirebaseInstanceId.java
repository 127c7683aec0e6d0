// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID). Push
// registration is a service that is not rebuilt: getToken() issues a fresh random id as the token,
// kept until deleteInstanceId(), after which the next call issues a new one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token, issued on the first call after start or deleteInstanceId(). */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /** Drops the instance id and its token. */
    public synchronized void deleteInstanceId() {
        token = null;
    }
}
