package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

/** Log tag for app events. */
public abstract class AppEventCategory {

    /**
     * Built once, when the class is first loaded.
     */
    public static final String appEventTag = Category.constructor_impl("APP-EVENT");
}
