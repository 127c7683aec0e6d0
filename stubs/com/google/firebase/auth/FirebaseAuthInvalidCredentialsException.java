// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException: the credential
// (a phone number or verification code) was malformed or wrong.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
