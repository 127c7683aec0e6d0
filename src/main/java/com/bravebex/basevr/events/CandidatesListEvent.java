/*
 * Holds the candidate list by reference: the field is final, but the list is the one the sender
 * passed in.
 */
package com.bravebex.basevr.events;

import java.util.List;

/**
 * Word candidates answering a CandidatesRequestEvent.
 */
public class CandidatesListEvent {
    public final List<String> candidates;

    public CandidatesListEvent(List<String> candidates) {
        this.candidates = candidates;
    }
}
