// Stand-in for com.google.firebase.FirebaseException: the base of the errors the Firebase
// stand-ins report.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
