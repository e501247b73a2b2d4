/*
 * Holds the log category tag for instance-cache messages, built once when the class loads.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public abstract class InstanceCacheLogTags {

    @NotNull
    public static final String TAG = Category.constructor_impl("INSTANCE-CACHE");
}
