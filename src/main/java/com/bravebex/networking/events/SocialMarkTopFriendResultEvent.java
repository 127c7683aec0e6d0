/*
 * Result event with a requestType number. Like SocialFollowResultEvent, it takes status before
 * requestIdentity.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialMarkTopFriendResultEvent extends SocialBaseEvent {

	private int requestType;

	public SocialMarkTopFriendResultEvent(int status, int requestIdentity, Bundle bundle, int requestType) {
		super(requestIdentity, status, bundle);
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}
}
