/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

public abstract class ApplovinBaseMarker {
}
