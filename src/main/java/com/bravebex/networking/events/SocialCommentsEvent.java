package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.ResourceItem;

import java.util.ArrayList;

/**
 * Comments reply. r is the request identity and s the status, matching the base constructor order.
 */
public class SocialCommentsEvent extends SocialBaseEvent {
	protected final int total;
	protected final ArrayList<ResourceItem> list;

	/**
	 * Without items, list is null rather than empty, and total is 0.
	 */
	public SocialCommentsEvent(int r, int s) {
		this(r, s, null, null, 0);
	}

	public SocialCommentsEvent(int r, int s, Bundle b) {
		this(r, s, b, null, 0);
	}

	public SocialCommentsEvent(int r, int s, Bundle b, ArrayList<ResourceItem> items, int total) {
		super(r, s, b);
		this.list = items;
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<ResourceItem> getList() {
		return list;
	}
}
