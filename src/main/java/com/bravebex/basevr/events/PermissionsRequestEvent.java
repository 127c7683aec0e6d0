package com.bravebex.basevr.events;

/**
 * Asks the activity to request the app's runtime permissions.
 */
public class PermissionsRequestEvent {
}
