/*
 * Reply carrying a link string. Here the link comes before the Bundle, and the three-argument form
 * passes a null Bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialResponseShareLinkEvent extends SocialBaseEvent {

	private String link;

	public SocialResponseShareLinkEvent(int requestIdentity, int status, final String link) {
		this(requestIdentity, status, link, null);
	}

	public SocialResponseShareLinkEvent(int requestIdentity, int status, final String link, Bundle bundle) {
		super(requestIdentity, status, bundle);
		this.link = link;
	}

	public String getLink() {
		return link;
	}

}
