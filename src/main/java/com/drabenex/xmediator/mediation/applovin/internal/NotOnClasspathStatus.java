/*
 * Singleton status marker whose string form is NotOnClasspath, so it can be compared by identity.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

/** "NotOnClasspath" status. */
public final class NotOnClasspathStatus extends ApplovinBaseMarker {

    public static final NotOnClasspathStatus INSTANCE = new NotOnClasspathStatus();

    @Override
    public String toString() { return "NotOnClasspath"; }
}
