/*
 * Callback contract for a dislike selection, the source being set, and per-source dislike state
 * changes.
 */
package com.bytedance.sdk.openadsdk.component.reward.ids.us;

public interface DislikeListener {

    void onDislikeSelected(dbk wrapper);

    void onDislikeSourceSet(String source);

    void onDislikeStateChanged(String source, boolean isDislike);
}
