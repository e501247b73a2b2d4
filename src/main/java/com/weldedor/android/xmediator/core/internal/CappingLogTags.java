/*
 * Holds two log category strings, one for capping and one for capping metrics, each built once
 * through Category.constructor_impl.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class CappingLogTags {
    public static final String cappingTag = Category.constructor_impl("CAPPING");
    public static final String cappingMetricsTag = Category.constructor_impl("CAPPING-METRICS");
}
