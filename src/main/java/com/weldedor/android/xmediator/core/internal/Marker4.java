/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.weldedor.android.xmediator.core.internal;

public interface Marker4 {
}
