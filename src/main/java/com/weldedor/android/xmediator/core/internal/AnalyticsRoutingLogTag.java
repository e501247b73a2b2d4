/*
 * Builds the PLUGINS category once through Category.constructor_impl and keeps it as a static
 * String for Java callers.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

/** Log category of the analytics events routed to the plugins. */
public abstract class AnalyticsRoutingLogTag {
    public static final String tag = Category.constructor_impl("PLUGINS");
}
