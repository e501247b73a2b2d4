/*
 * Supplies saved placements from a public list field that starts empty. getItems returns whatever
 * the field holds at the time of the call.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyListHolder implements SavedPlacementsSource {
    public List items;

    
    public EmptyListHolder() {
        this.items = CollectionsKt.emptyList();
    }

    @Override
    public List getItems() {
        return this.items;
    }
}
