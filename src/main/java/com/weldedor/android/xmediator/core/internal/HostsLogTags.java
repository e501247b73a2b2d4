/*
 * Holds the log category tag for remote config messages, built from the text REMOTE-CONFIG.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class HostsLogTags {
    public static final String TAG = Category.constructor_impl("REMOTE-CONFIG");
}
