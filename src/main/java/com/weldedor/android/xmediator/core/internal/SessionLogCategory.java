/*
 * Holds the "SEG-SESSION" log category, built once through Category.constructor_impl.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class SessionLogCategory {
    public static final String category = Category.constructor_impl("SEG-SESSION");
}
