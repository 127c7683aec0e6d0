/*
 * Abstracts registering and unregistering broadcast receivers, so callers need no Context of their
 * own.
 */
package com.bravebex.infrastructure

import android.content.BroadcastReceiver
import android.content.IntentFilter

interface IBroadcastReceiverRegistrar {

    fun register(receiver: BroadcastReceiver, filter: IntentFilter)

    fun unregister(receiver: BroadcastReceiver)
}
