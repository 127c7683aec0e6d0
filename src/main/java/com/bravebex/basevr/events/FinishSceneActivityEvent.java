package com.bravebex.basevr.events;

/**
 * Closes the scene activity.
 */
public class FinishSceneActivityEvent {
}
