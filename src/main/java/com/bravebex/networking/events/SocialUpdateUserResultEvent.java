/*
 * Event carrying a request identity, a status and a Bundle, all handed unchanged to
 * SocialBaseEvent.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialUpdateUserResultEvent extends SocialBaseEvent {

    public SocialUpdateUserResultEvent(int requestIdentity, int status, Bundle bundle) {
        super(requestIdentity, status, bundle);
    }
}
