package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

/**
 * Log category of the routing of analytics events to plugins.
 */
public abstract class AnalyticsRoutingLogTag {
    public static final String tag = Category.constructor_impl("ANALYTICS-ROUTING");
}
