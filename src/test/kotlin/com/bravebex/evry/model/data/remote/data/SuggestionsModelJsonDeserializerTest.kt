/*
 * Parses a suggestion reply with Gson, using SuggestionsModelJsonDeserializer as the registered
 * adapter for SuggestionsListWrapper.
 */
package com.bravebex.evry.model.data.remote.data

import android.app.Application
import com.bravebex.flat.models.SuggestionsListWrapper
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SuggestionsModelJsonDeserializerTest {

    private val gson = GsonBuilder()
            .registerTypeAdapter(SuggestionsListWrapper::class.java, SuggestionsModelJsonDeserializer())
            .create()

    @Test
    fun readsTrimmedSuggestionsFromSecondElement() {
        // The first element, the typed text "que", yields no item. Each string in the second
        // element becomes one item with its surrounding spaces removed, so " query one " becomes
        // "query one".
        val wrapper = gson.fromJson("""["que", [" query one ", "query two"]]""", SuggestionsListWrapper::class.java)
        assertEquals(listOf("query one", "query two"), wrapper.items.map { it.text })
    }
}
