package com.weldedor.android.xmediator.core.internal;

/**
 * Common base type for full screen ad kinds; it declares no members itself.
 */
public abstract class FullScreenType {
}
