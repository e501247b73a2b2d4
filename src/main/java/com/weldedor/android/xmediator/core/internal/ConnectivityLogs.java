package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class ConnectivityLogs {
    /**
     * The category name applied on any events that are generated in the scope of connectivity.
     */
    public static final String connectivity = Category.constructor_impl("CONNECTIVITY");

    /**
     * The category name applied on events that are generated in the scope of a connectivity loss.
     */
    public static final String connectivityLoss = Category.constructor_impl("CONNECTIVITY-LOSS");

    /**
     * The category name applied on events that are generated in the scope of a restored connectivity.
     */
    public static final String connectivityRestored = Category.constructor_impl("CONNECTIVITY-RESTORED");
}
