/*
 * Callback for a click on an ad view, carrying the click type and extra click information.
 */
package com.bytedance.sdk.openadsdk.core.playable.view;

import android.view.View;

import com.bytedance.sdk.component.adexpress.ClickInfo;

/**
 * 广告view点击时的回调
 */
public interface ViewClickListener {
    void onClick(View view, int type, ClickInfo clickExtra);
}
