/*
 * Exposes a widget's current width and height for sizing a list.
 */
package com.bytedance.sdk.openadsdk.core.mt.mm.list;

/**
 * The list widget whose size ListContainer.applySize gives its RecyclerView.
 */
public interface ListWidget {
    int getWidth();

    int getHeight();
}
