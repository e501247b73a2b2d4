/*
 * Holds the logging category tag for API compression messages, built once.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class ApiCompressionLogging {
    public static final String tag = Category.constructor_impl("API-COMPRESSION");
}
