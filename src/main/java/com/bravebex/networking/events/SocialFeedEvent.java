/*
 * Reply carrying feed items and a total count.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.FeedItem;

import java.util.ArrayList;

public class SocialFeedEvent extends SocialBaseEvent {

	private final ArrayList<FeedItem> items;
	private final int total;

	/**
	 * Assigns the inherited fields directly, which overwrites the -1 identity and STATUS_LOADING
	 * set by the implicit super call.
	 */
	public SocialFeedEvent(int requestIdentity, int status, Bundle bundle, final ArrayList<FeedItem> items, final int total) {
		this.requestIdentity = requestIdentity;
		this.status = status;
		this.bundle = bundle;
		this.items = items;
		this.total = total;
	}

	/**
	 * List null, total 0.
	 */
	public SocialFeedEvent(int requestIdentity, int status, Bundle bundle) {
		this(requestIdentity, status, bundle, null, 0);
	}

	public ArrayList<FeedItem> getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}

}
