/*
 * Declares an empty final class with no fields or methods.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

public final class ApplovinPlaceholder {
}
