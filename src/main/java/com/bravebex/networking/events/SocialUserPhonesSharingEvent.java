/*
 * Event holding only a request identity and a status, passed straight to SocialBaseEvent.
 */
package com.bravebex.networking.events;

public class SocialUserPhonesSharingEvent extends SocialBaseEvent {
    
    public SocialUserPhonesSharingEvent(int requestIdentity, int status) {
        super(requestIdentity, status);
    }
}
