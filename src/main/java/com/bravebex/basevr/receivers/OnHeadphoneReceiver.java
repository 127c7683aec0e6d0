/*
 * Relays each broadcast's key event to the default EventBus with the intent and key actions, so
 * down and up broadcasts post separate events.
 */
package com.bravebex.basevr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bravebex.basevr.events.HeadphoneButtonEvent;

import de.greenrobot.event.EventBus;

/**
 * Posts headset button presses (media button broadcasts) as HeadphoneButtonEvent.
 */
public class OnHeadphoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Intents without a key event extra post nothing.
        if (keyEvent != null) {
            EventBus.getDefault().post(new HeadphoneButtonEvent(intent.getAction(), keyEvent.getAction()));
        }
    }
}
