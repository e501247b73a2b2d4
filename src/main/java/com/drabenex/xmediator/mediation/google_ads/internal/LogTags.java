/*
 * Exposes the Google networks' log categories as plain string constants for Java and Kotlin
 * callers; category holds the same value as tag.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

/** The Google networks' log categories, built once. */
public abstract class LogTags {
    public static final String tag = Category.constructor_impl("NW-GOOGLE-ADS");
    public static final String category = tag;
    public static final String admob = Category.constructor_impl("NW-ADMOB");
    public static final String adManager = Category.constructor_impl("NW-AD-MANAGER");
    /**
     * Client bidding logs under its own category, separate from the AdMob and Ad Manager ones.
     */
    public static final String clientBidding = Category.constructor_impl("NW-GOOGLE-CB");
}
