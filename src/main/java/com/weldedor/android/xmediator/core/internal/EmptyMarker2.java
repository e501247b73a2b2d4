/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.weldedor.android.xmediator.core.internal;

public interface EmptyMarker2 {
}
