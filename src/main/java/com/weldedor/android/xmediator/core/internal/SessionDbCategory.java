/*
 * Holds one logging category tag, built once from the text SEG-SESSION-DB.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class SessionDbCategory {

    public static final String TAG = Category.constructor_impl("SEG-SESSION-DB");

}
