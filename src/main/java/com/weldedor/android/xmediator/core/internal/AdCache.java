package com.weldedor.android.xmediator.core.internal;

/**
 * A format's ad cache as AdWaterfallResolver reads it (AdInstanceCache): its cached ads.
 */
public interface AdCache {
    java.util.ArrayList<PlacementInstancePair> getAllInstances();
}
