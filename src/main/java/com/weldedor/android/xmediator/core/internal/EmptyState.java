package com.weldedor.android.xmediator.core.internal;

/**
 * Declares a final class with no fields, methods or behavior.
 */
public final class EmptyState {
}
