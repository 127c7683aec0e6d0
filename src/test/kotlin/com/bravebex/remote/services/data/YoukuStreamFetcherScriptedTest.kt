package com.bravebex.remote.services.data

import android.app.Application
import com.bravebex.dynamicengine.DynamicScriptEngine2
import com.bravebex.dynamicengine.JavascriptEvaluator
import com.bravebex.dynamicengine.ScriptCommand
import com.bravebex.remote.IRemoteScriptLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class YoukuStreamFetcherScriptedTest {

    @Test
    fun loadedStreamsScriptGivesVideoItems() {
        val loader = object : IRemoteScriptLoader {
            override fun getScriptForSource(id: String) = ScriptCommand(
                "function execute(p) {\n" +
                    "  return {videoItems: [{uid: p.videoId, url: 'https://video.test/' + p.videoId + '.m3u8'," +
                    " height: 720, width: 1280, quality: '720p'}]};\n" +
                    "}"
            )
        }
        val fetcher = YoukuStreamFetcherScripted(DynamicScriptEngine2(emptyList(), JavascriptEvaluator()), loader)

        val item = fetcher.getStreams("XMz1").single()

        assertEquals(listOf("XMz1", "https://video.test/XMz1.m3u8", "720p"), listOf(item.uid, item.url, item.quality))
    }
}
