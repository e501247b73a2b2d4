/*
 * Defines the "INIT-FALLBACK" log category as a shared constant.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class InitFallbackCategory {
    public static final String TAG = Category.constructor_impl("INIT-FALLBACK");
}
