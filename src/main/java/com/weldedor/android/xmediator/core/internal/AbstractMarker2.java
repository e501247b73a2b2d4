/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class AbstractMarker2 {}
