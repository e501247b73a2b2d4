/*
 * Defines the "REPORT" log category as a shared constant.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class ReportCategory {
    public static final String TAG = Category.constructor_impl("REPORT");
}
