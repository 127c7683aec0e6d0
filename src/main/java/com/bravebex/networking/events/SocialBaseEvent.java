/*
 * Base for reply events: a STATUS_ value, the identity of the request being answered, and an
 * optional Bundle that may be null.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialBaseEvent {
	public final static int STATUS_LOADING = 0;
	public final static int STATUS_LOADED = 1;
	public final static int STATUS_FAILED = 2;
	public final static int STATUS_NOT_AUTHORIZED = 3;

	protected int status;
	protected int requestIdentity;
	protected Bundle bundle;

	/**
	 * Leaves requestIdentity at -1 and status at STATUS_LOADING. Subclasses that assign the fields
	 * themselves run this first.
	 */
	public SocialBaseEvent() {
		this(-1, STATUS_LOADING);
	}

	public SocialBaseEvent(int requestIdentity, int status) {
		this(requestIdentity, status, null);
	}

	public SocialBaseEvent(int requestIdentity, int status, Bundle bundle) {
		this.requestIdentity = requestIdentity;
		this.bundle = bundle;
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public int getRequestIdentity() {
		return requestIdentity;
	}

}
