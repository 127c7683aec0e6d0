/*
 * Status-only reply with an optional Bundle and no payload. The two-argument form passes a null
 * Bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialRegistrationDeviceEvent extends SocialBaseEvent {

    public SocialRegistrationDeviceEvent(int requestIdentity, int status) {
        this(requestIdentity, status, null);
    }

    public SocialRegistrationDeviceEvent(int requestIdentity, int status, Bundle bundle) {
        super(requestIdentity, status, bundle);
    }

}
