/*
 * Logging category tag built from the POSTBID name.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class PostBidLogTag {
    public static final String tag = Category.constructor_impl("POSTBID");
}
