/*
 * Runs the real service under Robolectric against a JDK HttpServer on the loopback address, and
 * talks to it only through the default EventBus. A test serves a path, posts a request event, then
 * waits up to ten seconds on a blocking queue that the listener fills with the service's answers.
 * Before each test the server and service start and the listener registers; after it they are
 * undone in reverse order.
 */
package com.bravebex.flat.services

import android.app.Application
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.pulse.services.events.pulse.MyDecksRequestEvent
import com.bravebex.networking.pulse.services.events.rss.ReadRssRequestEvent
import com.bravebex.networking.pulse.services.events.rss.ReadRssResponseEvent
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.events.SocialUserDecksResultEvent
import com.sun.net.httpserver.HttpServer
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The real service answers request events from a backend and feeds served on localhost.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SocialServiceEvryTest {
    /**
     * Port 0 lets the system choose a free port, which base reads back; a backlog of 0 leaves the
     * queue size to the system.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private lateinit var service: ServiceController<SocialServiceEvry>
    /**
     * A blocking queue lets the test thread wait for answers, whatever thread posts them.
     */
    private val received = LinkedBlockingQueue<Any>()
    private val listener = object {
        @Suppress("unused")
        fun onEvent(event: ReadRssResponseEvent) { received.add(event) }

        @Suppress("unused")
        fun onEvent(event: SocialUserDecksResultEvent) { if (event.status != 0) received.add(event) }
    }

    /**
     * Each call adds a context for one path that answers every request with the same status and
     * body. The length comes from the byte count; an empty body gives 0, which this API treats as
     * a chunked body of any length, here closed with nothing written.
     */
    private fun serve(path: String, status: Int, body: String) {
        server.createContext(path) { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /**
     * Uses "localhost" while the server binds the loopback address; the port is the one the system
     * chose.
     */
    private val base get() = "http://localhost:${server.address.port}"

    @Before
    fun start() {
        server.start()
        // create runs only onCreate; destroy in stop ends the service.
        service = Robolectric.buildService(SocialServiceEvry::class.java).create()
        EventBus.getDefault().register(listener)
    }

    @After
    fun stop() {
        // Unregistered first, so nothing is queued while the service and server shut down.
        EventBus.getDefault().unregister(listener)
        service.destroy()
        server.stop(0)
    }

    @Test
    fun readsAnRssFeed() {
        // The first item has two thumbnails, 50 and 400 wide; the second has no date and no
        // thumbnail.
        serve("/feed.xml", 200, """<?xml version="1.0"?>
            <rss version="2.0" xmlns:media="http://search.yahoo.com/mrss/"><channel><title>Local news</title>
            <link>https://news.example/</link>
            <item><title>First</title><link>https://news.example/1</link><description>One</description>
              <pubDate>Mon, 14 Dec 2026 10:00:00 +0000</pubDate>
              <media:thumbnail url="https://news.example/s.jpg" width="50"/>
              <media:thumbnail url="https://news.example/l.jpg" width="400"/></item>
            <item><title>Second</title><link>https://news.example/2</link><description>Two</description></item>
            </channel></rss>""")
        EventBus.getDefault().post(ReadRssRequestEvent(7, "$base/feed.xml"))

        // With nothing queued, poll returns null after ten seconds, and the cast of null then
        // fails the test.
        val response = received.poll(10, TimeUnit.SECONDS) as ReadRssResponseEvent
        assertEquals(IResponseEvent.SUCCESS, response.status)
        assertEquals(listOf("First", "Second"), response.items.map { it.title })
        // The 400-wide thumbnail wins over the 50-wide one.
        assertEquals("https://news.example/l.jpg", response.items[0].icon)
        // The channel title becomes each item's provider name.
        assertEquals("Local news", response.items[0].provider?.name)
    }

    @Test
    fun missingFeedIsATemporaryError() {
        // A 404 with an empty body must give TEMPORARY_ERROR rather than success.
        serve("/gone.xml", 404, "")
        EventBus.getDefault().post(ReadRssRequestEvent(8, "$base/gone.xml"))

        val response = received.poll(10, TimeUnit.SECONDS) as ReadRssResponseEvent
        assertEquals(IResponseEvent.TEMPORARY_ERROR, response.status)
    }

    @Test
    fun answersMyDecksFromTheBackend() {
        serve("/users/me/decks", 200, """[
            {"_id":"d1","type":"custom","title":"Tech","show":true,"sources":[]},
            {"_id":"d2","type":"user_default","title":"Trending Everywhere","show":false}]""")
        // Points the service's backend at this server, so the decks request is asked of the path
        // served above.
        ConstantsNetworkConfiguration.rootUrl = base
        EventBus.getDefault().post(MyDecksRequestEvent(9))

        val response = received.poll(10, TimeUnit.SECONDS) as SocialUserDecksResultEvent
        assertEquals(1, response.status)
        // Both decks come back in order: d2's missing sources list is accepted, and each deck's
        // show flag becomes its enabled value.
        assertEquals(listOf("d1", "d2"), response.decks!!.map { it.id })
        assertEquals(listOf(true, false), response.decks!!.map { it.enabled })
    }
}
