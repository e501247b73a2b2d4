/*
 * Holds the logging category tag built from the EXPIRATION name.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class ExpirationLogTag {
    public static final String tag = Category.constructor_impl("EXPIRATION");
}
