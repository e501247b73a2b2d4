/*
 * Mutable map holding one ZoneState per string key; putting a key again replaces its state.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import java.util.HashMap;

public final class DataStore2 {
    public final HashMap<String, ZoneState> entries = new HashMap<>();
}
