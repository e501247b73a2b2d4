/*
 * Callback contract reporting whether a view became visible or hidden.
 */
package com.bytedance.sdk.openadsdk.core.visibility;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
