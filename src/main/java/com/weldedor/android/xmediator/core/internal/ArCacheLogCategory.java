/*
 * Holds the "AR-CACHE-STATUS" log category, built once through Category.constructor_impl.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class ArCacheLogCategory {
    public static final String category = Category.constructor_impl("AR-CACHE-STATUS");
}
