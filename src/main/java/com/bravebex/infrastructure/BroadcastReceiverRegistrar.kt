/*
 * Forwards broadcast receiver registration and removal directly to the Context supplied at
 * construction.
 */
package com.bravebex.infrastructure

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

class BroadcastReceiverRegistrar(private val context: Context) : IBroadcastReceiverRegistrar {

    override fun register(receiver: BroadcastReceiver, filter: IntentFilter) {
        context.registerReceiver(receiver, filter)
    }

    override fun unregister(receiver: BroadcastReceiver) {
        // Android throws IllegalArgumentException if this receiver is not currently registered on
        // the context.
        context.unregisterReceiver(receiver)
    }
}
