package com.bravebex.networking.events;

import android.os.Bundle;

import java.util.ArrayList;

public class SocialPushTopicsEvent extends SocialBaseEvent {

    /**
     * Starts empty, so the constructors without topics return an empty list rather than null.
     */
    private ArrayList<String> topics = new ArrayList<>();

    public SocialPushTopicsEvent(int r, int s, Bundle b) {
        super(r, s, b);
    }

    public SocialPushTopicsEvent(int r, int s, Bundle b, final ArrayList<String> topics) {
        super(r, s, b);
        this.topics = topics;
    }

    public SocialPushTopicsEvent(int requestIdentity, int status) {
        this(requestIdentity, status, null);
    }

    public ArrayList<String> getTopics() {
        return topics;
    }
}
