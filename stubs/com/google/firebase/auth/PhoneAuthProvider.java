// Stand-in for com.google.firebase.auth.PhoneAuthProvider. SMS verification is a service that is
// not rebuilt: verifyPhoneNumber makes a six-digit code for a new verification id, "sends" it
// (keeps the message, which lastMessage() reads as a user reads the SMS) and calls onCodeSent on the
// main thread; an empty number is reported to onVerificationFailed.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    /** verification id -> {phone number, code} of each code sent. */
    private static final Map<String, String[]> sent = new HashMap<>();
    private static String lastMessage;

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("The phone number is empty")));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            sent.put(verificationId, new String[]{phoneNumber, code});
            lastMessage = "Your verification code is " + code;
        }
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** The text of the last SMS sent, as the phone it went to shows it. */
    public static synchronized String lastMessage() {
        return lastMessage;
    }

    /** The phone number the code was sent to for this verification id, or null if the code is not that one. */
    static synchronized String phoneFor(String verificationId, String code) {
        String[] sms = sent.get(verificationId);
        return sms != null && sms[1].equals(code) ? sms[0] : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
