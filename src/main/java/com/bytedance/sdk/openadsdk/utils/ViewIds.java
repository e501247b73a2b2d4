/*
 * Holds a view id generated at runtime, fixed once the class loads.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.view.View;

/**
 * Ids of the views the ad widgets create in code.
 */
public class ViewIds {
    public static final int privacyLayout = View.generateViewId();
}
