/*
 * Matches an event type exactly when the list contains it; an empty list matches nothing.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

public final class ListBasedFilter implements AdMatcher {
    public final List items;

    public ListBasedFilter(List items) {
        this.items = items;
    }

    @Override
    public final boolean matches(EventType eventType) {
        return items.contains(eventType);
    }
}
