/*
 * Generic outgoing request whose requestMean is one of the REQUEST_ codes below, with that
 * request's arguments in the Bundle. BookmarksRequestEvent uses its own code of 130, outside this
 * range.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialRequestEvent extends AbstractRequestEvent {
	/**
	 * The codes are not contiguous: 1, 3 to 6, 8, 19, 20 and 33 to 40 are not used here.
	 */
	public final static int REQUEST_PROFILE = 0;
	public final static int REQUEST_FRIENDS = 2;
	public final static int REQUEST_RESOURCES = 7;
	public final static int REQUEST_FEEDBACK = 9;
	public final static int REQUEST_COMMENTS_TIMELINE = 10;
	public final static int REQUEST_COMMENTS = 11;
	public final static int REQUEST_SEND_RESOURCE = 12;
	public final static int REQUEST_AVAILABLE_USERS = 13;
	public final static int REQUEST_FOLLOWING_USERS = 14;
	public final static int REQUEST_FOLLOWERS = 15;
	public final static int REQUEST_FOLLOW = 16;
	public final static int REQUEST_UNFOLLOW = 17;
	public final static int REQUEST_FEED = 18;
	public final static int REQUEST_ADD_TOP_FRIEND = 21;
	public final static int REQUEST_REMOVE_TOP_FRIEND = 22;
	public final static int REQUEST_UPDATE_USER_INFO = 23;
	public final static int REQUEST_BUDDIES = 24;
	public final static int REQUEST_PUSH_TOPICS = 25;
	public final static int REQUEST_REGISTRATION_DEVICE = 26;
	public final static int REQUEST_INCREASE_REFERRALS_COUNT = 27;
	public final static int REQUEST_REFERRAL_LINK = 28;
	public final static int REQUEST_SHARE_LINK = 29;
	public final static int REQUEST_REPORT_RESOURCE = 30;
	public final static int REQUEST_REACTED_RESOURCES = 31;
	public final static int REQUEST_SHARE_USER_PHONES = 32;
	public final static int REQUEST_DIVE = 41;
	public final static int REQUEST_SHARE_ITEM = 42;

	/**
	 * identity is copied to requestIdentity.
	 */
	public SocialRequestEvent(int requestMean, int identity) {
		super(requestMean, identity);
	}

	/**
	 * A null bundle still becomes an empty Bundle in AbstractRequestEvent.
	 */
	public SocialRequestEvent(int requestMean, int identity, Bundle bundle) {
		super(requestMean, identity, bundle);
	}

	/**
	 * Without an identity, the request carries -1.
	 */
	public SocialRequestEvent(int requestMean) {
		super(requestMean, -1);
	}

	public SocialRequestEvent(int requestMean, Bundle bundle) {
		super(requestMean, -1, bundle);
	}

}
