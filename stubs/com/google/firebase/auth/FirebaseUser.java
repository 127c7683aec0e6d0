// Stand-in for com.google.firebase.auth.FirebaseUser: a signed-in user that can hand out its ID token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
