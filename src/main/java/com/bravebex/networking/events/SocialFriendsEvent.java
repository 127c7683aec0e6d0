/*
 * Reply with a list of profiles and a total count.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.ProfileItem;

import java.util.ArrayList;

public class SocialFriendsEvent extends SocialBaseEvent {
    protected final ArrayList<ProfileItem> list;
    protected int total = 0;

    public SocialFriendsEvent(int requestIdentity, int status, Bundle bundle, final ArrayList<ProfileItem> list, final int total) {
        super(requestIdentity, status, bundle);
        this.list = list;
        this.total = total;
    }

    /**
     * Leaves the list null and total 0. The field initializer for total is always overwritten by
     * the constructor.
     */
    public SocialFriendsEvent(int requestIdentity, int status, Bundle bundle) {
        this(requestIdentity, status, bundle, null, 0);
    }

    public ArrayList<ProfileItem> getFriends() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
