/*
 * A frame layout built from a context alone, with no attributes or style.
 */
package com.bytedance.sdk.openadsdk.core.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that ad widgets such as PrivacyTextView build on.
 */
public class ContainerLayout extends FrameLayout {

    public ContainerLayout(Context context) {
        super(context);
    }
}
