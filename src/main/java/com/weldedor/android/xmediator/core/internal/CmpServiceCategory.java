/*
 * Holds one logging category tag, built once from the text CMP-SERVICE.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class CmpServiceCategory {
    public static final String TAG = Category.constructor_impl("CMP-SERVICE");
}
