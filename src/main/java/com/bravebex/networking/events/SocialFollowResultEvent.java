/*
 * Result event with a status, an identity, an optional Bundle and a requestType number that
 * defaults to 0.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialFollowResultEvent extends SocialBaseEvent {
	private int requestType;

	/**
	 * Takes status before requestIdentity, the reverse of SocialBaseEvent's order. The Bundle is
	 * null.
	 */
	public SocialFollowResultEvent(int status, int requestIdentity) {
		super(requestIdentity, status, null);
	}

	public SocialFollowResultEvent(int status, int requestIdentity, Bundle bundle) {
		this(status, requestIdentity, bundle, 0);
	}

	public SocialFollowResultEvent(int status, int requestIdentity, Bundle bundle, int requestType) {
		super(requestIdentity, status, bundle);
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}
}
