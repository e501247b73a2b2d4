/*
 * Holds the logging category tag for viewable container messages.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class ViewableContainerCategory {
    public static final String TAG = Category.constructor_impl("VIEWABLE-CONTAINER");
}
