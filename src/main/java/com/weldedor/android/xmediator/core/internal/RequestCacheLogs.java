package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class RequestCacheLogs {
    /**
     * The category name applied on events that are generated in the scope of the request cache domain.
     */
    public static final String category = Category.constructor_impl("REQUEST-CACHE");
}
