/*
 * Holds the log category value built from the text INIT, for use in initialization logging.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class InitLogCategory {
    public static final String CATEGORY = Category.constructor_impl("INIT");
}
