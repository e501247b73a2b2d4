/*
 * Adds typed event delivery, a finish signal and binding of a rendered component view to the
 * logging contract it extends.
 */
package com.bytedance.sdk.openadsdk.core.mt.callback;

import android.view.View;

public interface ViewCallback extends EventLogger {
    void onEvent(int type, String event);

    void finish();

    void bindView(com.bytedance.adsdk.ugeno.component.UgenComponent<View> unifiedView);

}
