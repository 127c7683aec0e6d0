/*
 * Inflates the deck preview layout under FlatLightTheme and fills its MaxHeightRecyclerView with
 * 50 rows of 100 px. It then measures the list with no height limit and checks that its height
 * stops at the layout's share of the screen.
 */
package com.bravebex.flat.components

import android.app.Application
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravebex.evry.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaxHeightRecyclerViewTest {

    @Test
    fun deckPreviewListStopsAtItsShareOfTheScreen() {
        // The theme wrapper supplies the theme attributes the inflated layout refers to.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.FlatLightTheme)
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_preview_sources_deck, null)
        val list = root.findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 50
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { minimumHeight = 100 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
        }

        // The height is UNSPECIFIED, so only the list's own maximum limits it. The 50 rows would
        // need 5000 px; with a screen 800 px tall the list should measure 800 * 60 / 100 = 480.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // The layout asks for 60 percent of the screen height: 50 rows of 100 px are cut there.
        assertEquals(context.resources.displayMetrics.heightPixels * 60 / 100, list.measuredHeight)
    }
}
