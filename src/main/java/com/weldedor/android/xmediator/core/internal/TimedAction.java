/*
 * Waterfall entry subtype whose implementations report a delay in milliseconds.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class TimedAction extends WaterfallEntry {
    public abstract long getDelayMillis();
}
