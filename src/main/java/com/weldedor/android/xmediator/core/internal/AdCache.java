package com.weldedor.android.xmediator.core.internal;

/**
 * A marker type with no members. Implementations share only this type.
 */
public interface AdCache {
}
