/*
 * Defines nine static LogDescriptor constants, each pairing the string form of an AdFormat2 value
 * with a category whose tag names that format. The static block appears first, so Java runs it
 * before these field initializers. Moving it below them would change that order.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

/** Log descriptors for the ad repository metrics, one per ad format. */
public abstract class RepoMetricsCategories {

    static {
        // Initializes the serializer class before the descriptors are built.
        CacheStatsSerializer serializer = CacheStatsSerializer.instance;
    }

    /**
     * Each descriptor is built once, when the class is first initialized, and the same object is
     * shared by every caller.
     */
    public static final LogDescriptor ittCategory = new LogDescriptor(AdFormat2.itt.toString(), Category.constructor_impl("AD-REPO-METRICS-ITT"));
    public static final LogDescriptor rewCategory = new LogDescriptor(AdFormat2.rew.toString(), Category.constructor_impl("AD-REPO-METRICS-REW"));
    public static final LogDescriptor apoCategory = new LogDescriptor(AdFormat2.apo.toString(), Category.constructor_impl("AD-REPO-METRICS-APO"));
    /**
     * Banners get four separate descriptors, one per banner variant of AdFormat2, so each variant
     * logs under its own tag.
     */
    public static final LogDescriptor bannerPhoneCategory = new LogDescriptor(AdFormat2.banPhone.toString(), Category.constructor_impl("AD-REPO-METRICS-BAN-PHONE"));
    public static final LogDescriptor bannerTabletCategory = new LogDescriptor(AdFormat2.banTablet.toString(), Category.constructor_impl("AD-REPO-METRICS-BAN-TABLET"));
    public static final LogDescriptor bannerMrecCategory = new LogDescriptor(AdFormat2.banMrec.toString(), Category.constructor_impl("AD-REPO-METRICS-BAN-MREC"));
    public static final LogDescriptor bannerAdaptiveCategory = new LogDescriptor(AdFormat2.banAdaptive.toString(), Category.constructor_impl("AD-REPO-METRICS-BAN-ADAPTIVE"));
    /**
     * The native formats use the shorter NAT-C and NAT-S suffixes in their tags.
     */
    public static final LogDescriptor nativeCompactCategory = new LogDescriptor(AdFormat2.nativeCompact.toString(), Category.constructor_impl("AD-REPO-METRICS-NAT-C"));
    public static final LogDescriptor nativeStandardCategory = new LogDescriptor(AdFormat2.nativeStandard.toString(), Category.constructor_impl("AD-REPO-METRICS-NAT-S"));
}
