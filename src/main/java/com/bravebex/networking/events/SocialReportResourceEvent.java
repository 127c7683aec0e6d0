package com.bravebex.networking.events;

import android.os.Bundle;

/**
 * Progress and result of reporting a resource as abusive.
 */
public class SocialReportResourceEvent extends SocialBaseEvent {

	public SocialReportResourceEvent(int requestIdentity, int status) {
		super(requestIdentity, status);
	}

	public SocialReportResourceEvent(int requestIdentity, int status, Bundle bundle) {
		super(requestIdentity, status, bundle);
	}
}
