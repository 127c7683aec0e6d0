// Stand-in for com.google.firebase.auth.FirebaseAuth. Sign-in is a service that is not rebuilt:
// a phone credential signs in when its code is the one PhoneAuthProvider sent for its verification
// id (else FirebaseAuthInvalidCredentialsException); the user's ID token is "phone:<number>", which
// the local backend reads. Other credentials fail with a FirebaseException.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            String number = PhoneAuthProvider.phoneFor(phone.verificationId, phone.smsCode);
            if (number == null) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
            }
            final Task<GetTokenResult> idToken = Tasks.forResult(new GetTokenResult("phone:" + number));
            final FirebaseUser user = new FirebaseUser() {
                @Override
                public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
                    return idToken;
                }
            };
            synchronized (this) {
                currentUser = user;
            }
            return Tasks.<AuthResult>forResult(() -> user);
        }
        return Tasks.forException(new FirebaseException("Sign-in with " + credential.getProvider() + " is not available in this build"));
    }
}
