/*
 * Singleton result code 120001, raised when something covered the banner ad view.
 */
package com.weldedor.android.xmediator.core.internal;

public final class BannerObstructedViolation extends ResultCode {
    public static final BannerObstructedViolation INSTANCE = new BannerObstructedViolation();

    public BannerObstructedViolation() {
        super(120001, "Banner ad view was obstructed.");
    }
}
