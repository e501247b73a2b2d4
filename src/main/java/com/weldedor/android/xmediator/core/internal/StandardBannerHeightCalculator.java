package com.weldedor.android.xmediator.core.internal;

/**
 * Returns the height in dp of the standard banner that fits a container width in dp: the tablet
 * leaderboard (90) from 728 dp on, else the phone banner (50).
 */
public final class StandardBannerHeightCalculator implements IntTransform {
    @Override
    public final int apply(int containerWidthDp) {
        return containerWidthDp >= 728 ? 90 : 50;
    }
}
