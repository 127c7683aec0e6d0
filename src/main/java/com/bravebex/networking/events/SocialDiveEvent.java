package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.pulse.services.data.ResourceModel;

import java.util.ArrayList;

/**
 * Reply to a dive (resources of a query) request. list is empty and total is 0 when the
 * three-argument constructor is used.
 */
public class SocialDiveEvent extends SocialBaseEvent {

	private final ArrayList<ResourceModel> list;
	private final int total;

	public SocialDiveEvent(int requestIdentity, int status, Bundle bundle, final ArrayList<ResourceModel> list, final int total) {
		super(requestIdentity, status, bundle);
		this.list = list;
		this.total = total;
	}

	public SocialDiveEvent(int requestIdentity, int status, Bundle bundle) {
		this(requestIdentity, status, bundle, new ArrayList<ResourceModel>(), 0);
	}

	public ArrayList<ResourceModel> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}
}
