/*
 * Holds one logging category tag, built once from the text AD-OPPORTUNITY.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class AdOpportunityCategory {
    public static final String TAG = Category.constructor_impl("AD-OPPORTUNITY");
}
