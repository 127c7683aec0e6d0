/*
 * Reply to an authentication request that carries a status, an optional Bundle, a profile,
 * security contexts and a token. The fields are set after the implicit no-argument SocialBaseEvent
 * constructor, so requestIdentity stays -1. The two shorter constructors leave the profile, the
 * contexts and the token null.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.infrastructure.security.ISecurityContext;
import com.bravebex.networking.model.ProfileItem;

import java.util.List;

public class AuthenticatedEvent extends SocialBaseEvent {
	protected final ProfileItem profile;
	private final List<ISecurityContext> securityContexts;
	private final String bravebexToken;

	public AuthenticatedEvent(int status) {
		this(status, null, null, null, null);
	}

	public AuthenticatedEvent(int status, Bundle bundle) {
		this(status, bundle, null, null, null);
	}

	public AuthenticatedEvent(int status, Bundle bundle, final ProfileItem profile, final List<ISecurityContext> securityContexts, final String bravebexToken) {
		this.status = status;
		this.bundle = bundle;
		this.profile = profile;
		this.securityContexts = securityContexts;
		this.bravebexToken = bravebexToken;
	}

	public ProfileItem getProfile() {
		return profile;
	}

	public List<ISecurityContext> getSecurityContexts() {
		return securityContexts;
	}

	public String getBravebexToken() {
		return bravebexToken;
	}
}
