/*
 * A text view built from a context alone, with no attributes or style.
 */
package com.bytedance.sdk.openadsdk.core.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * The text view of ad widgets (PrivacyTextView's text).
 */
public class AdSourceContinuation extends TextView {

    public AdSourceContinuation(Context context) {
        super(context);
    }
}
