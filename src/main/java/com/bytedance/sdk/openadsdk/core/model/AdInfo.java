package com.bytedance.sdk.openadsdk.core.model;

/**
 * The ad a load result is reported for.
 */
public class AdInfo {
}
