/*
 * Reply carrying a URL string with the usual status, identity and Bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialGetReferralLinkEvent extends SocialBaseEvent {
	private final String url;

	/**
	 * Both shorter forms pass an empty url instead of null, and this one also passes a null
	 * Bundle.
	 */
	public SocialGetReferralLinkEvent(int requestIdentity, int status) {
		this(requestIdentity, status, null);
	}

	public SocialGetReferralLinkEvent(int requestIdentity, int status, Bundle bundle) {
		this(requestIdentity, status, bundle, "");
	}

	public SocialGetReferralLinkEvent(int requestIdentity, int status, Bundle bundle, final String url) {
		super(requestIdentity, status, bundle);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
