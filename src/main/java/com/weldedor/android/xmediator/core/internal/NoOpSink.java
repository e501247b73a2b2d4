/*
 * Provides a stateless singleton event logger for places where logging must have no effect.
 */
package com.weldedor.android.xmediator.core.internal;

/** Event logger that silently drops everything. */
public final class NoOpSink implements EventLogger {
    public static final NoOpSink INSTANCE = new NoOpSink();

    /**
     * The event is still null-checked, so a null event throws NullPointerException even here.
     */
    @Override
    public void logEvent(String event) { event.getClass(); }
    @Override
    public void logEvent(String event, EventLogCallback callback) { event.getClass(); }
    @Override
    public void onCacheEvent(PlacementInstancePair pair, CacheEvent event) { }
    @Override
    public void onPlacement(PlacementInstancePair pair) { }
    @Override
    public void flush() { }
    @Override
    public void clear() { }
    @Override
    public void setEnabled(boolean enabled) { }
    /**
     * Returns a shared empty listener rather than null, while getMetricsSnapshot returns null, so
     * callers must handle a missing snapshot.
     */
    @Override
    public ResultListener getResultListener() { return EmptyAttributes.INSTANCE; }
    @Override
    public AdRepoFormatMetricsSnapshot getMetricsSnapshot() { return null; }
    @Override
    public void setTimestamp(long timestamp) { }
    @Override
    public void stop() { }
    @Override
    public void start() { }
}
