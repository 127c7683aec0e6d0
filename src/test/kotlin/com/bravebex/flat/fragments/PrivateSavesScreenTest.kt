package com.bravebex.flat.fragments

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import com.bravebex.evry.R
import com.bravebex.evry.presentation.profile.ProfileScreens
import com.bravebex.flat.AppHost
import com.bravebex.flat.adapters.GridResourcesAdapter
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Bookmarks: the pages the user saved come back from the server into the bookmarks grid.
 */
@RunWith(RobolectricTestRunner::class)
class PrivateSavesScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = AppHost.useLocalBackend()
    }

    @Test
    fun savedPageShowsInBookmarks() {
        val activity = AppHost.launchApp() as FragmentActivity
        val token = ProfileScreens.appToken()
        for (id in listOf("text:saved-page", "text:other-page")) {
            ProfileScreens.call("POST", "/v4/resources", token,
                "{\"id\":\"$id\",\"title\":\"Title of $id\",\"type\":1,\"data\":{\"url\":\"http://pages.example/$id\"}}")
        }
        ProfileScreens.call("POST", "/v4/tags/save/resources/text:saved-page", token, "{}")

        ProfileScreens.navigate("BOOKMARKS")
        val saves = ProfileScreens.current(activity) as PrivateSavesFragment
        val adapter = saves.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as GridResourcesAdapter
        assertEquals(listOf("Title of text:saved-page"), adapter.items.map { it.title })
    }
}
