/*
 * Declares a single-method test that decides whether a given event type is accepted.
 */
package com.weldedor.android.xmediator.core.internal;

public interface AdMatcher {
    boolean matches(EventType eventType);
}
