package com.weldedor.android.xmediator.core.internal;

/**
 * A [AdMatcher] that accepts every event type.
 */
public final class AlwaysAcceptFilter implements AdMatcher {
    @Override
    public final boolean matches(EventType adType) {
        // Accepts every event type, including null.
        return true;
    }
}
