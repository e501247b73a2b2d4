/*
 * Holds the logging category tag used for impression database messages.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class ImpressionLogTags {
    public static final String tag = Category.constructor_impl("IMPRESSION-DB");
}
