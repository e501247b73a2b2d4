/*
 * Singleton result code 120000, raised when a banner view was not shown for its full impression
 * time.
 */
package com.weldedor.android.xmediator.core.internal;

public final class BannerNotShownViolation extends ResultCode {
    public static final BannerNotShownViolation INSTANCE = new BannerNotShownViolation();

    public BannerNotShownViolation() {
        super(120000, "Banner ad view not shown for the whole impression time.");
    }
}
