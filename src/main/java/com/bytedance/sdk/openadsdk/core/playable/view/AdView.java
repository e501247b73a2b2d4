/*
 * Contract for an ad renderer that owns an Android view of type T and is driven through show,
 * render, event dispatch and destroy.
 */
package com.bytedance.sdk.openadsdk.core.playable.view;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.timing.AdEvent;

public interface AdView<T extends View>{
    T getView();
    void destroy();
    void render();
    void show();
    void onAdEvent(AdEvent adEvent);
    void setClickListener(ViewClickListener listener);
}
