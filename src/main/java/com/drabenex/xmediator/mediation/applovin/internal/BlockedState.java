/*
 * Shared singleton marker state that prints as "Blocked".
 */
package com.drabenex.xmediator.mediation.applovin.internal;

public final class BlockedState extends ApplovinBaseMarker {

    public static final BlockedState instance = new BlockedState();

    @Override
    public String toString() {
        return "Blocked";
    }
}
