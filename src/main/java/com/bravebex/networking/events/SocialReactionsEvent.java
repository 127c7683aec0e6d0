/*
 * Reply with reaction items and a total count, plus a copy of the list with repeated payload uids
 * removed.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.ResourceItem;

import java.util.ArrayList;

public class SocialReactionsEvent extends SocialBaseEvent {
	protected final int total;
	protected final ArrayList<ResourceItem> list;

	public SocialReactionsEvent(int requestIdentity, int status, Bundle bundle) {
		this(requestIdentity, status, bundle, null, 0);
	}

	public SocialReactionsEvent(int requestIdentity, int status, Bundle bundle, ArrayList<ResourceItem> items, int total) {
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

    /**
     * Returns a new list in the original order that keeps the first item for each payload "uid"
     * and every item without one, and leaves the source list unchanged. Example: uids a, b, a,
     * none, none give the items for a, b, none, none. A null list gives an empty list.
     */
    public ArrayList<ResourceItem> getUniqueList() {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<ResourceItem> listUndup = new ArrayList<ResourceItem>();
        if(list != null) {
            for (ResourceItem i : list) {
                String id = i.getPayload().getString("uid", null);
                if (id == null || !ids.contains(id)) {
                    ids.add(id);
                    listUndup.add(i);
                }
            }
        }
        return listUndup;
    }
}
