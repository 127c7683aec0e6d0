/*
 * Reply carrying one ResourceModel together with status, identity and Bundle. The model is stored
 * without a null check.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.pulse.services.data.ResourceModel;

public class SocialResponseShareResourceEvent extends SocialBaseEvent {

	private ResourceModel resource;

	public SocialResponseShareResourceEvent(int requestIdentity, int status, Bundle bundle, final ResourceModel resource) {
		super(requestIdentity, status, bundle);
		this.resource = resource;
	}

	public ResourceModel getResource() {
		return resource;
	}
}
