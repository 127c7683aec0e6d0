/*
 * Holds the status of a resources request and, once loaded, the resource items and a total count.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.ResourceItem;

import java.util.ArrayList;

/**
 * Resources reply. Without items, list is null and total is 0.
 */
public class SocialResourcesEvent extends SocialBaseEvent {
	protected final int total;
	protected final ArrayList<ResourceItem> list;

	public SocialResourcesEvent(int requestIdentity, int status, Bundle bundle) {
		this(requestIdentity, status, bundle, null, 0);
	}

	/**
	 * total is stored as given and is not checked against the size of the list.
	 */
	public SocialResourcesEvent(int requestIdentity, int status, Bundle bundle, ArrayList<ResourceItem> items, int total) {
		super(requestIdentity, status, bundle);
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
