/*
 * Reply carrying one profile. The three-argument constructor leaves the profile null, so
 * getProfile can return null.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.ProfileItem;

public class SocialProfileEvent extends SocialBaseEvent {
    protected final ProfileItem profile;

    public SocialProfileEvent(int identity, int status, Bundle bundle) {
        super(identity, status, bundle);
        profile = null;
    }

    public SocialProfileEvent(int identity, int status, Bundle bundle, final ProfileItem profile) {
        super(identity, status, bundle);
        this.profile = profile;
    }

    public ProfileItem getProfile() {
        return profile;
    }
}
