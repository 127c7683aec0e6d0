/*
 * Parses a two-element JSON array and sends the one parsed resource through a Parcel before
 * checking its fields. Every assertion therefore also covers how the model writes and restores
 * itself, its nested source and its connections.
 */
package com.bravebex.networking.services.parsers

import android.app.Application
import android.os.Parcel
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.FeedSourceModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourceModelParserTest {

    /**
     * The second element has no _id and must be skipped; metaTags holds an empty string that must
     * be dropped.
     */
    private val json = """
        [{"_id": "res-1", "title": "An article", "type": "text", "created_ts": 1500, "url": "https://news.example/a",
          "notSafe": true, "metaTags": ["text", ""],
          "source": {"_id": "feed", "type": "bravebex", "title": "My feed",
                     "route": {"endpoint": "/v2/feed", "query": {"page": 2, "fields": [{"field": "title", "value": ""}]}}},
          "connections": [{"_id": "u1", "username": "ann"}]},
         {"title": "no id, skipped"}]
    """

    @Test
    fun parsesResourcesWithTheirSourceAndSurvivesParceling() {
        // created_ts is multiplied by 1000 and the second argument is subtracted: 1500 × 1000 −
        // 500 = 1,499,500.
        val resources = ResourceModelParser.parseResourceList(json, 500)

        assertEquals(1, resources.size)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(resources[0], 0)
        // Rewinds the parcel so the read starts where the write began.
        parcel.setDataPosition(0)
        // The model's class loader is needed to find the classes of the model and its nested
        // parcelables.
        val model = parcel.readParcelable<ResourceModel>(ResourceModel::class.java.classLoader)!!

        assertEquals("res-1", model.schemeId)
        // Type "text" maps to 1.
        assertEquals(1, model.type)
        assertEquals(1_500_000L - 500, model.created)
        assertTrue(model.notSafe)
        // The empty tag is dropped, leaving only "text".
        assertEquals(listOf("text"), model.metaTags)
        assertEquals(listOf("u1"), model.connections.map { it.uid })
        val source = model.provider as FeedSourceModel
        assertEquals("/v2/feed", source.contentRequest!!.endpoint)
        // The numeric query value 2 is read back as the string "2"; the array of field objects
        // lands in the composite map, keyed by each field's name.
        assertEquals("2", source.contentRequest!!.plainQueryParams["page"])
        assertTrue(source.contentRequest!!.compositeQueryParams["fields"]!!.containsKey("title"))
    }
}
