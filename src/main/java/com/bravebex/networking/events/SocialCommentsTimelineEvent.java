/*
 * Holds the status of a comment timeline request and, once loaded, the interval items and a total
 * count.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.TimelineIntervalItem;

import java.util.ArrayList;

/**
 * Timeline intervals reply.
 */
public class SocialCommentsTimelineEvent extends SocialBaseEvent {
	protected final int total;
	protected final ArrayList<TimelineIntervalItem> list;

	/**
	 * Without items the list is null and total is 0, so check getList for null before iterating.
	 */
	public SocialCommentsTimelineEvent(int requestIdentity, int status, Bundle bundle) {
		this(requestIdentity, status, bundle, null, 0);
	}

	public SocialCommentsTimelineEvent(int requestIdentity, int status, Bundle bundle, ArrayList<TimelineIntervalItem> items, int total) {
		super(requestIdentity, status, bundle);
		this.list = items;
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<TimelineIntervalItem> getList() {
		return list;
	}
}
