/*
 * Holds the logging category tag for consent utility messages, created once.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class ConsentLogging {
    public static final String TAG = Category.constructor_impl("CONSENT-UTILS");
}
