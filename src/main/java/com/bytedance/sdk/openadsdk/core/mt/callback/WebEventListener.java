/*
 * Receives typed string events and the rendered component view to bind, without the logging
 * methods.
 */
package com.bytedance.sdk.openadsdk.core.mt.callback;

import android.view.View;

public interface WebEventListener {
     void onEvent(int type, String event);

    void bindView(com.bytedance.adsdk.ugeno.component.UgenComponent<View> unifiedView);
}
