/*
 * Base for outgoing request events. It holds the requested operation as requestMean, an identity
 * for matching the reply, and a Bundle of arguments. The Bundle is never null, because both
 * constructors fall back to an empty one.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public abstract class AbstractRequestEvent {
	protected final Bundle bundle;
	protected final int requestMean;
	protected final int requestIdentity;

	protected AbstractRequestEvent(final int requestMean, int requestIdentity) {
		this(requestMean, requestIdentity, new Bundle(0));
	}

	protected AbstractRequestEvent(final int requestMean, int requestIdentity, final Bundle bundle) {
		this.requestMean = requestMean;
		this.requestIdentity = requestIdentity;
		this.bundle = bundle != null ? bundle : new Bundle();
	}

	public int getRequestMean() {
		return requestMean;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public int getRequestIdentity() {
		return requestIdentity;
	}
	
}
