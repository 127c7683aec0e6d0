/*
 * Status-only reply with an optional Bundle and no payload. The two-argument form passes a null
 * Bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialIncreaseReferralCountEvent extends SocialBaseEvent {
    public SocialIncreaseReferralCountEvent(int requestIdentity, int status) {
        this(requestIdentity, status, null);
    }

    public SocialIncreaseReferralCountEvent(int requestIdentity, int status, Bundle bundle) {
        super(requestIdentity, status, bundle);
    }

}
