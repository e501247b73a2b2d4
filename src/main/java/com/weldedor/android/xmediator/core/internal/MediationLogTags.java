/*
 * Holds the log category tag used for messages about mediation adapters.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class MediationLogTags {
    public static final String mediationAdapterTag = Category.constructor_impl("MEDIATION-ADAPTER");
}
