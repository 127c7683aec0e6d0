// Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver (Google Analytics install
// campaign tracking). Analytics is a service that is not rebuilt: the referrer is logged only.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null) {
            Log.d("CampaignTrackingReceiver", "campaign referrer " + referrer);
        }
    }
}
