/*
 * Exchanges a Firebase ID token with the app's backend for a session token, driven by events
 * arriving on the bus. A request event either uses the credentials it carries or first fetches a
 * fresh ID token from the signed-in Firebase user. It then posts to register/firebase or
 * auth/firebase and reports LOADING, LOADED, NOT_AUTHORIZED or FAILED as FirebaseAccessTokenEvent,
 * keyed by the caller's request id. Phone credentials are signed in directly, and the raw ID token
 * goes out as FirebaseAuthResponseEvent with id 0. Network work runs through executeOnThread, so
 * Firebase task callbacks move back onto that executor before any request is made.
 */
package `in`.bravebex.services

import android.os.Bundle
import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.events.SocialBaseEvent
import com.bravebex.networking.services.AuthorizedApiBaseHandler
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import de.greenrobot.event.EventBus
import `in`.bravebex.events.FirebaseAccessTokenEvent
import `in`.bravebex.events.FirebaseAuthCredentialEvent
import `in`.bravebex.events.FirebaseAuthResponseEvent
import `in`.bravebex.events.FirebaseLinkRequestEvent
import `in`.bravebex.events.FirebaseRequestEvent
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class FirebaseAuthService : AuthorizedApiBaseHandler {

    /**
     * Every result event goes through this field, so the second constructor's bus receives all
     * output instead of the default one.
     */
    internal var eventBus: EventBus = EventBus.getDefault()
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    companion object {
        val TAG: String = "javaClass"
    }

    constructor(threadExecutor: ExecutorService) : super(threadExecutor)
    /**
     * Runs the executor-only constructor first, which assigns the default bus, and then overrides
     * it.
     */
    constructor(threadExecutor: ExecutorService, eventBus: EventBus) : this(threadExecutor) {
        this.eventBus = eventBus
    }

    /**
     * Values of requestMean other than REGISTER and AUTH are ignored. When an AUTH event carries
     * no credentials, the token is fetched asynchronously and handed to authFirebase, which queues
     * its own runnable.
     */
    fun onEvent(event: FirebaseRequestEvent) {
        executeOnThread(Runnable {
            val requestMean = event.requestMean
            if (requestMean == FirebaseRequestEvent.REQUEST_REGISTER) {
                registerFirebase(event.requestIdentity, event.username)
            } else if (requestMean == FirebaseRequestEvent.REQUEST_AUTH) {
                if (event.credentials.isNotEmpty()) {
                    authFirebase(event.requestIdentity, event.credentials)
                } else {
                    // With no signed-in user, getCurrentUserToken neither calls back nor posts, so
                    // the request gets no event at all.
                    getCurrentUserToken(event.requestIdentity) { requestId, token ->
                        authFirebase(requestId, token)
                    }
                }
            }
        })
    }

    /**
     * The request id here is only used by getCurrentUserToken to tag a FAILED event; a successful
     * link reports through UserAuthenticatedRequestEvent instead.
     */
    fun onEvent(event: FirebaseLinkRequestEvent) {
        executeOnThread(Runnable {

            if (event.credentials.isNotEmpty()) {
                addFirebaseProvider(event.credentials)
            } else {
                getCurrentUserToken(event.requestId) { requestId, token ->
                    addFirebaseProvider(token)
                }
            }
        })
    }

    fun onEvent(event: FirebaseAuthCredentialEvent) {
        executeOnThread(Runnable {
            signInWithPhoneAuthCredential(event.credential)
        })
    }

    /**
     * This runs on the posting thread, not the executor, and posts no event.
     */
    fun onEvent(event: LogoutRequestEvent) {
        auth.signOut()
    }


    /**
     * Passing true to getIdToken forces a token refresh. Nothing is posted when there is no
     * current user, or when the refreshed token is null.
     */
    internal fun registerFirebase(requestId: Int, username: String) {
        val currentUser = auth.currentUser
        if (currentUser != null) {
            currentUser.getIdToken(true)
                    .addOnCompleteListener(OnCompleteListener { tokenTask ->
                        if (!tokenTask.isSuccessful) {
                            FdLog.w(FirebaseAuthService.TAG, "Error in firebase get user token: " + tokenTask.exception?.message)
                            eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_FAILED))
                            return@OnCompleteListener
                        }
                        val token = tokenTask.result.token
                        if (token != null) {
                            // The token listener has no executor argument, so this runnable moves
                            // the blocking HTTP call onto the service executor.
                            executeOnThread(Runnable {
                                FdLog.d(FirebaseAuthService.TAG, "register")
                                try {
                                    eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_LOADING))

                                    val bundle = Bundle()
                                    bundle.putString("username", username)
                                    bundle.putString("credentials", token)

                                    val response = ApiRequestBuilder.createJson(ConstantsNetworkConfiguration.rootUrl)
                                            .forResource("register").forResource("firebase")
                                            .withJsonBodyFromBundle(bundle).verb("POST").execute()
                                    // For a non-200 response, the body must be JSON with a "code"
                                    // field. If it is not, parseErrorCode throws and the catch
                                    // below reports STATUS_FAILED.
                                    if (response.responseStatus != 200) {
                                        val resCode = parseErrorCode(response.responseText)
                                        // An already registered token falls back to a plain sign-in
                                        if (resCode == "register/token-exists") {
                                            // authFirebase posts its own LOADING event, so
                                            // listeners on this path see LOADING twice before the
                                            // final status.
                                            authFirebase(requestId, token)
                                        } else {
                                            eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_FAILED, "", resCode))
                                        }
                                    } else {
                                        // A 200 body without session_token still yields LOADED,
                                        // with an empty token string.
                                        eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_LOADED, parseToken(response.responseText)))
                                    }
                                } catch (e: Exception) {
                                    FdLog.w(FirebaseAuthService.TAG, "Error in firebase register: " + e.message)
                                    eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_FAILED))
                                }

                            })

                        }

                    })
        }

    }

    internal fun authFirebase(requestId: Int, credentials: String) {
        executeOnThread(Runnable {
            FdLog.d(FirebaseAuthService.TAG, "auth")
            try {
                eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_LOADING))
                val bundle = Bundle()
                bundle.putString("credentials", credentials)

                val response = ApiRequestBuilder.createJson(ConstantsNetworkConfiguration.rootUrl)
                        .forResource("auth").forResource("firebase")
                        .withJsonBodyFromBundle(bundle).verb("POST").execute()
                // Only 200 and 403 get their own statuses; for example, 401 or 500 both fall to
                // STATUS_FAILED.
                when (response.responseStatus) {
                    200 -> eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_LOADED, parseToken(response.responseText)))
                    403 -> eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_NOT_AUTHORIZED))
                    else -> eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_FAILED))
                }

            } catch (e: Exception) {
                FdLog.w(FirebaseAuthService.TAG, "Error in firebase auth: " + e.message)
                eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_FAILED))
            }

        })
    }

    /**
     * Makes no network call here. It posts the token as a "firebase" provider for whichever
     * handler processes UserAuthenticatedRequestEvent.
     */
    internal fun addFirebaseProvider(credentials: String) {
        eventBus.post(UserAuthenticatedRequestEvent(UserAuthenticatedData("firebase", credentials)))
    }

    internal fun parseToken(json: String): String {

        // optString returns "" when the key is absent, but malformed JSON still throws
        // JSONException to the caller.
        return JSONObject(json).optString("session_token", "")
    }

    internal fun parseErrorCode(json: String): String {

        // getString throws JSONException when "code" is missing; registerFirebase relies on its
        // catch for that case.
        return JSONObject(json).getString("code")
    }

    /**
     * The listener runs on the Firebase task callback thread and only with a non-null token.
     * Reading result from a failed task throws, which the inner catch turns into STATUS_FAILED.
     * Exceptions thrown by the listener itself are caught there too.
     */
    internal fun getCurrentUserToken(requestId: Int, completeListener: (Int, String) -> Unit){
        try {
            val currentUser = auth.getCurrentUser()
            if (currentUser != null) {
                currentUser.getIdToken(true)
                        .addOnCompleteListener(OnCompleteListener { tokenTask ->
                            try{
                                val token = tokenTask.result.token
                                if (token != null) {
                                    completeListener(requestId, token)
                                }
                            }catch (e: Exception) {
                                FdLog.w(TAG, "Error in firebase get user token: " + e.message)
                                eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_FAILED))
                            }

                        })
            }


        } catch (e: Exception) {
            FdLog.w(TAG, "Error in firebase get current user: " + e.message)
            eventBus.post(FirebaseAccessTokenEvent(requestId, SocialBaseEvent.STATUS_FAILED))
        }
    }

    /**
     * The sign-in callback runs on threadExecutor. The nested token listener has no executor, so
     * it runs on the Task library's default callback thread. Results always carry request id 0.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this.threadExecutor, OnCompleteListener { task ->

                    if (task.isSuccessful) {
                        val user = task.result.user
                        user.getIdToken(true).addOnCompleteListener(OnCompleteListener { tokenTask ->
                            if (!tokenTask.isSuccessful) {
                                FdLog.w(TAG, "Error in firebase get user token: " + tokenTask.exception?.message)
                                eventBus.post(FirebaseAuthResponseEvent(0, SocialBaseEvent.STATUS_FAILED))
                                return@OnCompleteListener
                            }
                            val token = tokenTask.result.token

                            if (token != null) {
                                FdLog.d(TAG, "obtain token")
                                eventBus.post(FirebaseAuthResponseEvent(0, SocialBaseEvent.STATUS_LOADED, token))
                            }

                        })

                    } else {
                        // Only invalid-credential failures produce an event; any other sign-in
                        // failure posts nothing.
                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
                            // The verification code entered was invalid
                            eventBus.post(FirebaseAuthResponseEvent(0, SocialBaseEvent.STATUS_FAILED))
                        }
                    }
                })
    }
}
