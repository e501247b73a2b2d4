/*
 * A back-press callback, enabled from creation, that consumes the back press and only logs a
 * warning tagged with an activity name.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    public BackPressCallback() {
        // Passing true enables the callback at once.
        super(true);
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        LogHelper.logWarning("IAFBackgroundActivity", BackPressCallback::backPressedLabel);
    }

    public static final String backPressedLabel() {
        return "#onBackPressed()";
    }
}
