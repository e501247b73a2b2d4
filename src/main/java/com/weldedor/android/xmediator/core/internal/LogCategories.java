package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

/**
 * Holds the logging category value built from the label SDK-STATE.
 */
public abstract class LogCategories {
   public static final String stateCategory = Category.constructor_impl("SDK-STATE");
}
