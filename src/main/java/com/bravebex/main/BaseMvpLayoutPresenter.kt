/*
 * Ties a presenter for a custom layout to a greenrobot EventBus, registering it while its view is
 * visible and unregistering it when the view is gone or invisible. The host calls addView to hand
 * over the context and view, onAttachedToWindow to take a fresh hostTag, and the visibility
 * callbacks to drive subscription, with isVisible following those same calls. Subclasses choose
 * sticky registration through hasStickyEvents and reach the bus through the protected post and
 * sticky helpers.
 */
package com.bravebex.main

import android.content.Context
import android.os.Bundle

import com.bravebex.infrastructure.FdLog
import com.bravebex.networking.data.NetworkingConstants

import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException

abstract class BaseMvpLayoutPresenter<T : BaseMvpView> {

    var view: T? = null
        private set
    var hostTag: Int = 0
        private set
    var handlerTag: Int = 0
    protected var hasStickyEvents: Boolean = false
    protected var isVisible: Boolean = false
    var context: Context? = null
        private set
    /**
     * This starts as the process-wide default bus; subscribe and unsubscribe must both see the
     * same instance for unregistering to work.
     */
    protected var eventBus: EventBus = EventBus.getDefault()

    open fun addView(context: Context, v: T) {
        this.context = context
        this.view = v
    }

    open fun onAttachedToWindow() {
        // Each attach takes the next value of the shared NetworkingConstants.nextId counter, so a
        // layout that is attached again gets a new tag.
        hostTag = NetworkingConstants.nextId.incrementAndGet()
    }

    open fun onVisibleToWindow() {
        subscribe()
        isVisible = true
    }

    open fun onGoneToWindow() {
        isVisible = false
        unsubscribe()
    }

    open fun onInvisibleToWindow() {
        isVisible = false
        unsubscribe()
    }

    open fun onDetachedFromWindow() {

    }

    fun unsubscribe() {
        try {
            if (eventBus.isRegistered(this@BaseMvpLayoutPresenter)) {
                eventBus.unregister(this@BaseMvpLayoutPresenter)
            }
        } catch (e: EventBusException) {
            FdLog.d(javaClass.simpleName + " is not unregistered from EventBus")
        }

    }

    fun subscribe() {
        try {
            if (!eventBus.isRegistered(this@BaseMvpLayoutPresenter)) {
                // hasStickyEvents must be set before this runs, and registerSticky also delivers
                // the latest sticky event of each subscribed type at once.
                if (hasStickyEvents) {
                    eventBus.registerSticky(this@BaseMvpLayoutPresenter)
                } else {
                    eventBus.register(this@BaseMvpLayoutPresenter)
                }
            }
        } catch (e: EventBusException) {

        }

    }

    protected fun post(event: Any) {
        eventBus.post(event)
    }

    protected fun postSticky(event: Any) {
        eventBus.postSticky(event)
    }

    protected fun removeStickyEvent(event: Any) {
        eventBus.removeStickyEvent(event)
    }

    protected fun removeStickyEvent(event: Class<*>) {
        eventBus.removeStickyEvent(event)
    }

    protected fun <U> getStickyEvent(event: Class<U>): U? = eventBus.getStickyEvent(event)

    open fun onRestoreInstanceState(state: Bundle?) {

    }

    open fun onSaveInstanceState(): Bundle? {
        return null
    }

}
