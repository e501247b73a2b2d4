/*
 * Declares an interface that extends AppState and adds nothing of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public interface PlacementListener extends AppState {
}
