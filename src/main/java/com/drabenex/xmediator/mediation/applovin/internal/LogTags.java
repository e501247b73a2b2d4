/*
 * Logging categories for this adapter, each built once at class load from a fixed label and passed
 * as the tag argument to XMediatorLogger calls.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class LogTags {
    public static final String applovinTag = Category.constructor_impl("NW-APPLOVIN");
    public static final String maxTag = Category.constructor_impl("NW-MAX");
    public static final String maxDebugTag = Category.constructor_impl("NW-MAX-DEBUG");
    public static final String maxPobTag = Category.constructor_impl("NW-MAX-POB");
    public static final String maxWarningTag = Category.constructor_impl("NW-MAX-W");
}
