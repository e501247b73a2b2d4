package com.weldedor.android.xmediator.core.internal;

/**
 * Empty abstract base with no members.
 */
public abstract class BaseMarker {
}
