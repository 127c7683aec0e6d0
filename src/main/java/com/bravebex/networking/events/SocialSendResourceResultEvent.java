/*
 * Status-only reply event with an identity and an optional Bundle.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialSendResourceResultEvent extends SocialBaseEvent {
	public SocialSendResourceResultEvent(int identity, int status, Bundle bundle) {
		super(identity, status, bundle);
	}
}
