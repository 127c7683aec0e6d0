/*
 * Runs the auth handler and the comments remote data source against a LocalBackend started fresh
 * for each test. Auth requests go in as BravebexAuthRequestEvent, and answers come back over an
 * EventBus to onEvent, which queues them for auth to take. The session id from registration is
 * stored as the access token, and AuthInterceptor adds it to every request of the Retrofit API the
 * test builds. The test posts a comment, a reply and a vote, reads the page back, then clears the
 * token and expects a 401.
 */
package com.bravebex.evry.model.data.remote

import android.app.Application
import android.content.Context
import com.bravebex.auth.preferences.AccessTokenHolder
import com.bravebex.evry.model.data.remote.api.BraveBexApi
import com.bravebex.evry.model.data.remote.interceptors.AuthInterceptor
import com.bravebex.fulldiveauth.events.BravebexAuthRequestEvent
import com.bravebex.fulldiveauth.events.BravebexAuthResponseEvent
import com.bravebex.fulldiveauth.handlers.BravebexAuthHandler
import com.bravebex.infrastructure.EventBusWrapper
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.NoCertificateCheckFetcher
import com.bravebex.infrastructure.events.IResponseEvent
import de.greenrobot.event.EventBus
import localbackend.LocalBackend
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalBackendCommentsTest {

    private lateinit var backend: LocalBackend
    /**
     * Hands each response from the thread the bus delivers on to the test thread that waits in
     * auth; each request expects exactly one entry.
     */
    private val responses = LinkedBlockingQueue<BravebexAuthResponseEvent>()

    @Before
    fun setUp() {
        // rootUrl must point at this backend before the handler and the API are built, because
        // both take their address from ConstantsNetworkConfiguration.
        backend = LocalBackend.start(0)
        ConstantsNetworkConfiguration.rootUrl = backend.baseUrl() + "/v2"
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * A public method named onEvent is how greenrobot EventBus 2 finds subscribers, so
     * bus.register(this) routes BravebexAuthResponseEvent here.
     */
    fun onEvent(event: BravebexAuthResponseEvent) {
        responses.put(event)
    }

    /**
     * Waits up to 10 seconds for the answer. If none arrives, poll returns null and the !! fails
     * the test.
     */
    private fun auth(handler: BravebexAuthHandler, permanentKey: String?): BravebexAuthResponseEvent {
        handler.onEvent(BravebexAuthRequestEvent(1, permanentKey))
        return responses.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun anonymousUserPostsCommentAndReplyAndReadsThemBack() {
        val bus = EventBusWrapper(EventBus.builder().build())
        bus.register(this)
        val handler = BravebexAuthHandler(Executors.newSingleThreadExecutor(), bus, ConstantsNetworkConfiguration, NoCertificateCheckFetcher())

        // With no permanent key a new user is registered; its answer carries the permanentKey and
        // sessionId used below.
        val registered = auth(handler, null)
        assertEquals(IResponseEvent.SUCCESS, registered.status)
        // the stored key signs the same user in again; an unknown key is refused for good
        assertEquals(IResponseEvent.SUCCESS, auth(handler, registered.permanentKey).status)
        assertEquals(IResponseEvent.PERMANENT_ERROR, auth(handler, "unknown").status)

        val context = RuntimeEnvironment.getApplication()
        val tokens = AccessTokenHolder(context.getSharedPreferences("tokens", Context.MODE_PRIVATE))
        // The interceptor reads this holder on each request, so clearing the token later affects
        // calls made through the same API object.
        tokens.setBraveBexAccessToken(registered.sessionId)
        val api = Retrofit.Builder()
            .baseUrl(ConstantsNetworkConfiguration.rootUrl + "/")
            .client(OkHttpClient.Builder().addNetworkInterceptor(AuthInterceptor(tokens)).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(BraveBexApi::class.java)
        val comments = CommentsRemoteDataSource(api)

        val posted = comments.postComment("resource-1", "First!", null).blockingGet()
        val reply = comments.postCommentReply(posted.id, "A reply", null).blockingGet()
        comments.postVote(posted.id, "upvote").blockingAwait()

        // The page lists only top-level ids, and keeps every comment in commentsById, with replies
        // found through their parent's replyIds.
        val page = comments.getComments("resource-1", 0, 10, 1).blockingGet()
        val list = page.item!!
        assertEquals(listOf(posted.id), list.firstLevelIds)
        assertEquals("First!", list.commentsById[posted.id]!!.text)
        assertEquals(listOf(reply.id), list.commentsById[posted.id]!!.replyIds)
        assertEquals("A reply", list.commentsById[reply.id]!!.text)
        // The single upvote posted above raises the score from 0 to 1.
        assertEquals(1, list.commentsById[posted.id]!!.score)

        // without the session token the server refuses
        tokens.clearAccessToken()
        // runCatching keeps the failure. The cast fails the test if the error is not an
        // HttpException, or if there was no error at all.
        assertEquals(401, (runCatching { comments.getComments("resource-1", 0, 10, 0).blockingGet() }
            .exceptionOrNull() as retrofit2.HttpException).code())
    }
}
