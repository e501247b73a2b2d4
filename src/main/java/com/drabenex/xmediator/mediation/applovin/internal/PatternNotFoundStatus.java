/*
 * Singleton status marker whose string form is PatternNotFound, so it can be compared by identity.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

/** "PatternNotFound" status. */
public final class PatternNotFoundStatus extends ApplovinBaseMarker {

    public static final PatternNotFoundStatus INSTANCE = new PatternNotFoundStatus();

    @Override
    public String toString() { return "PatternNotFound"; }
}
