package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.ResourceItem;

import java.util.ArrayList;

/**
 * Resources reply. r is the identity and s the status. Without items, list is null and total is 0.
 */
public class SocialResourcesEvent extends SocialBaseEvent {
	protected final int total;
	protected final ArrayList<ResourceItem> list;

	public SocialResourcesEvent(int r, int s, Bundle b) {
		this(r, s, b, null, 0);
	}

	public SocialResourcesEvent(int r, int s, Bundle b, ArrayList<ResourceItem> items, int total) {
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
