/*
 * Defines two log categories, "ROUNDTRIP" and "ROUNDTRIP-DEBUG", as shared constants.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class RoundTripCategory {
    public static final String TAG = Category.constructor_impl("ROUNDTRIP");
    public static final String DEBUG_TAG = Category.constructor_impl("ROUNDTRIP-DEBUG");
}
