/*
 * Mutable holder for one resource entry: its type, id, creation time, creator fields, a Bundle
 * payload and a badge list. Every accessor stores or returns the value as given, with no defaults,
 * checks or copies, so badges and payload stay null until set and a caller's edits to them change
 * this item.
 */
package com.bravebex.networking.model;

import android.os.Bundle;

import java.util.ArrayList;

public class ResourceItem {
    private String type = null;
    private Bundle payload;
    private String id = null;
    /**
     * Defaults to 0 until setCreated is called.
     */
    private long created;
    private String creatorUid = null;
    private String creator = null;
    private ArrayList<String> badges;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public Bundle getPayload() {
        return payload;
    }

    public void setPayload(final Bundle payload) {
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(final long created) {
        this.created = created;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(final String creatorUid) {
        this.creatorUid = creatorUid;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(final String creator) {
        this.creator = creator;
    }

    public void setBadges(ArrayList<String> badges) {
        this.badges = badges;
    }

    public ArrayList<String> getBadges() {
        return badges;
    }
}
