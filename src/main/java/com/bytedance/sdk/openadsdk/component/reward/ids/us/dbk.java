package com.bytedance.sdk.openadsdk.component.reward.ids.us;

/**
 * The dislike choice a DislikeListener receives in onDislikeSelected.
 */
public class dbk {
}
