package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class BagLogCategory {
    /**
     * Log category for bag-related messages.
     */
    public static final String CATEGORY = Category.constructor_impl("CAT-BAG");
}
