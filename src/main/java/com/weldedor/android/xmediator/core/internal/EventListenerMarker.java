/*
 * Declares an empty interface with no methods for types to implement.
 */
package com.weldedor.android.xmediator.core.internal;

public interface EventListenerMarker {}
