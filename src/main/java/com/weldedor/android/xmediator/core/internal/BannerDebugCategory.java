/*
 * Holds the logging category tag for banner debug messages.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class BannerDebugCategory {
    public static final String tag = Category.constructor_impl("BANNER-DEBUG");
}
