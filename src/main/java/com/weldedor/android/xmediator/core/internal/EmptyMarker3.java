/*
 * Marker interface with no members.
 */
package com.weldedor.android.xmediator.core.internal;

public interface EmptyMarker3 {
}
