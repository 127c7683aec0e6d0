package `in`.bravebex.events

import com.google.firebase.auth.PhoneAuthCredential

/**
 * A verified phone credential to sign in with.
 */
class FirebaseAuthCredentialEvent(val credential: PhoneAuthCredential)
