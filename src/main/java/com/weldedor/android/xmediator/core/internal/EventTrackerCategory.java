/*
 * Defines the "EVENT-TRACKER" log category as a shared constant.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class EventTrackerCategory {
    public static final String TAG = Category.constructor_impl("EVENT-TRACKER");
}
