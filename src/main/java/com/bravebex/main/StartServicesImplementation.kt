/*
 * Starts every service class in the services holder when an activity is created or resumed, and
 * stops them when stopServices is called. A start is skipped only while servicesStarted is set and
 * the event bus still has a StubServiceEvent subscriber, so losing that subscriber causes a fresh
 * start.
 */
package com.bravebex.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.networking.events.StubServiceEvent

class StartServicesImplementation(
  private val context: Context,
  private val eventBus: IEventBus,
  private val servicesHolder: IServicesHolder
) : ActivityLifecycleCallbacks {
  private var servicesStarted: Boolean = false
  private fun areServicesRunning(): Boolean {
    return this.servicesStarted && this.eventBus.hasSubscriberForEvent(StubServiceEvent::class.java)
  }

  override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    this.startServices()
  }

  override fun onActivityResumed(activity: Activity?) {
    super.onActivityResumed(activity)
    this.startServices()
  }

  fun startServices() {
    if (!this.areServicesRunning()) {
      try {
        for (service in this.servicesHolder.services) {
          this.context.startService(
            Intent(this.context.applicationContext, service.java)
          )
        }
        // Set only after every startService call has returned; an IllegalStateException partway
        // through leaves it false, so the next callback retries all services.
        this.servicesStarted = true
      } catch (ex: IllegalStateException) {
        FdLog.e(TAG, ex)
      }

    }
  }

  fun stopServices() {
    // Does nothing when the bus has no subscriber, even if servicesStarted is still true.
    if (this.areServicesRunning()) {
      try {
        for (service in this.servicesHolder.services) {
          this.context.stopService(
            Intent(this.context.applicationContext, service.java)
          )
        }
        this.servicesStarted = false
      } catch (ex: IllegalStateException) {
        FdLog.e(BaseApplication.TAG, ex)
      }

    }
  }

  companion object {
    const val TAG = "StartServicesImplementation"
  }
}
