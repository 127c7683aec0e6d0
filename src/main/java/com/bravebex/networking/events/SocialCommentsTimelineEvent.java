package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.TimelineIntervalItem;

import java.util.ArrayList;

/**
 * Timeline intervals reply. r is the request identity and s the status.
 */
public class SocialCommentsTimelineEvent extends SocialBaseEvent {
	protected final int total;
	protected final ArrayList<TimelineIntervalItem> list;

	/**
	 * Without items, list is null rather than empty, and total is 0.
	 */
	public SocialCommentsTimelineEvent(int r, int s, Bundle b) {
		this(r, s, b, null, 0);
	}

	public SocialCommentsTimelineEvent(int r, int s, Bundle b, ArrayList<TimelineIntervalItem> items, int total) {
		super(r, s, b);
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
