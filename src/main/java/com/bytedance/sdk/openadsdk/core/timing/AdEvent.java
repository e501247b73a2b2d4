package com.bytedance.sdk.openadsdk.core.timing;

/**
 * An event an AdView is told of through onAdEvent.
 */
public class AdEvent {
}
