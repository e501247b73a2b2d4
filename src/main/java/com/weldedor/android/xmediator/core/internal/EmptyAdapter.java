package com.weldedor.android.xmediator.core.internal;

/**
 * Marker type with no members; it only tags the class as a ReportMarker.
 */
public final class EmptyAdapter implements ReportMarker {
}
