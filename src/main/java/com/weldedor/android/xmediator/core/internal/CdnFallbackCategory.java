/*
 * Holds one logging category tag, built once from the text CDN-FALLBACK.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class CdnFallbackCategory {

    public static final String TAG = Category.constructor_impl("CDN-FALLBACK");

}
