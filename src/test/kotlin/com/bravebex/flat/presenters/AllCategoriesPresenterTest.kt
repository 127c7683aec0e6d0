/*
 * Checks that a category click has two effects: a CategoryChangedEvent on a private bus, tagged
 * with the presenter's handlerTag and carrying the category's name, and exactly one dismiss call
 * on the attached view. The view is attached before the click, since the dismissal goes through
 * it.
 */
package com.bravebex.flat.presenters

import android.app.Application
import com.bravebex.flat.events.CategoryChangedEvent
import com.bravebex.flat.models.CategoryModel
import com.bravebex.flat.views.AllCategoriesView
import com.bravebex.infrastructure.EventBusWrapper
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AllCategoriesPresenterTest {

    /**
     * Records every event in arrival order; greenrobot EventBus finds the handler by its onEvent
     * name.
     */
    class Subscriber {
        val events = mutableListOf<CategoryChangedEvent>()
        fun onEvent(event: CategoryChangedEvent) { events += event }
    }

    @Test
    fun categoryClickPostsTaggedEventAndDismissesViewThroughViewState() {
        val bus = EventBusWrapper(EventBus())
        val subscriber = Subscriber().also { bus.register(it) }
        var dismissed = 0
        // Tag 5 must come back as the event's fragmentTag.
        val presenter = AllCategoriesPresenter(bus).apply { handlerTag = 5 }
        presenter.attachView(object : AllCategoriesView {
            override fun dismiss() { dismissed++ }
        })

        // Only the name "news" is checked; the other constructor values are left at 0 and null.
        presenter.onCategoryClick(CategoryModel(0, null, 0, "news"))

        assertEquals(1, dismissed)
        assertEquals(listOf(5 to "news"), subscriber.events.map { it.fragmentTag to it.categoryName })
    }
}
