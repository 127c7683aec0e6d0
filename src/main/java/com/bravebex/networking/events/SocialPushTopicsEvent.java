/*
 * Reply carrying a list of topic strings.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import java.util.ArrayList;

public class SocialPushTopicsEvent extends SocialBaseEvent {

    /**
     * Starts as an empty list, so the shorter constructors never yield null. The four-argument
     * constructor replaces it with whatever is passed, including null.
     */
    private ArrayList<String> topics = new ArrayList<>();

    public SocialPushTopicsEvent(int requestIdentity, int status, Bundle bundle) {
        super(requestIdentity, status, bundle);
    }

    public SocialPushTopicsEvent(int requestIdentity, int status, Bundle bundle, final ArrayList<String> topics) {
        super(requestIdentity, status, bundle);
        this.topics = topics;
    }

    public SocialPushTopicsEvent(int requestIdentity, int status) {
        this(requestIdentity, status, null);
    }

    public ArrayList<String> getTopics() {
        return topics;
    }
}
