/*
 * Watches connectivity-change broadcasts and calls a listener when a network is available
 * afterwards. initialize creates a receiver and registers it through the injected registrar.
 * dispose unregisters it and clears the listener, so the listener only fires between these two
 * calls.
 */
package com.bravebex.interactors

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.bravebex.infrastructure.IBroadcastReceiverRegistrar
import com.bravebex.interactors.base.Interactor
import javax.inject.Inject

class NetworkConnectivityInteractor
@Inject constructor(
    private val broadcastReceiverRegistrar: IBroadcastReceiverRegistrar
        , private val connectivityManager: ConnectivityManager
    ) : Interactor {
    var networkConnectivityChangeListener: (() -> Unit)? = null
    private var connectivityChangeReceiver: ConnectivityChangeReceiver? = null

    override fun initialize() {
        connectivityChangeReceiver = ConnectivityChangeReceiver()
        connectivityChangeReceiver
                ?.let { broadcastReceiverRegistrar.register(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) }
    }

    override fun dispose() {
        connectivityChangeReceiver?.let { broadcastReceiverRegistrar.unregister(it) }
        connectivityChangeReceiver = null
        networkConnectivityChangeListener = null
    }

    fun isNetworkAvailable(): Boolean {
        val activeNetworkInfo = connectivityManager.getActiveNetworkInfo()
        // A connection still being set up counts as available, so the listener may fire before the
        // network is fully usable.
        return activeNetworkInfo != null && activeNetworkInfo!!.isConnectedOrConnecting()
    }

    inner class ConnectivityChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that leave no network up are ignored; only changes with a network present
            // reach the listener.
            if (isNetworkAvailable()) {
                networkConnectivityChangeListener?.invoke()
            }
        }
    }
}
