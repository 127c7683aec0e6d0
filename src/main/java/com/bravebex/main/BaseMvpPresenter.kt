/*
 * Base presenter for screen-level views that subscribes itself to an IEventBus, by default a
 * wrapper of the default greenrobot EventBus, and follows the host's lifecycle calls. onCreate
 * stores the context and takes a hostTag, onStart registers on the bus, and onStop and onDestroy
 * unregister. onResume, onPause and setUserVisibleHint track isViewVisible. hostTag survives
 * recreation through the saved-state Bundle.
 */
package com.bravebex.main

import android.app.Application
import android.content.Context
import android.os.Bundle

import com.bravebex.infrastructure.EventBusWrapper
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.data.NetworkingConstants

import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException

/**
 * Taking the bus as a constructor argument lets subclasses or tests pass in another IEventBus.
 */
abstract class BaseMvpPresenter<T : BaseMvpView>(protected val eventBus: IEventBus = EventBusWrapper(EventBus.getDefault())) {
    var view: T? = null
        private set
    var handlerTag: Int = 0
    var hostTag: Int = 0
        private set
    protected var hasStickyEvents: Boolean = false
    var context: Context? = null
        private set
    protected var isViewVisible: Boolean = false

    /**
     * This throws if read before onCreate, because context is still null then.
     */
    protected val application: Application
        get() = context!!.applicationContext as Application

    open fun onCreate(context: Context) {
        this.context = context
        hostTag = NetworkingConstants.nextId.incrementAndGet()
    }

    fun subscribe() {
        try {
            // Registering only when not already registered stops repeated onStart calls from
            // registering twice. With hasStickyEvents set, pending sticky events arrive at once.
            if (!eventBus.isRegistered(this)) {
                if (hasStickyEvents) {
                    eventBus.registerSticky(this)
                } else {
                    eventBus.register(this)
                }
            }
        } catch (ignored: EventBusException) {

        }

    }

    open fun attachView(v: T) {
        view = v
    }

    open fun onStart() {
        subscribe()
    }

    open fun onResume() {
        isViewVisible = true
    }

    open fun onPause() {
        isViewVisible = false
    }

    open fun onStop() {
        unsubscribe()
    }

    open fun setUserVisibleHint(isVisibleToUser: Boolean) {
        isViewVisible = isVisibleToUser
    }

    fun unsubscribe() {
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this)
            }
        } catch (e: EventBusException) {
            FdLog.d(javaClass.simpleName + " is not unregistered from EventBus")
        }

    }

    open fun onDestroy() {
        unsubscribe()
    }

    open fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(HOST_TAG_KEY, hostTag)
    }

    /**
     * This overwrites the tag drawn in onCreate, so a recreated presenter keeps its earlier
     * hostTag. A Bundle without the key yields 0.
     */
    open fun onViewStateRestored(savedInstanceState: Bundle) {
        hostTag = savedInstanceState.getInt(HOST_TAG_KEY)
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

    protected fun hasSubscriberForEvent(eventType: Class<*>): Boolean {
        return eventBus.hasSubscriberForEvent(eventType)
    }

    /**
     * Returning false leaves the back press to the host, and subclasses return true when they
     * handle it.
     */
    open fun onBackPressed(): Boolean = false

    open fun onLongBackPressed(): Boolean = false

    companion object {

        private val HOST_TAG_KEY = "hostTag"
    }

}
