/*
 * Converts MAX ad data into the values the mediation core uses: an eCPM figure, a success-or-error
 * load result, impression info, and readable log strings for ads and errors. getEcpm is the shared
 * step behind the load result and the impression info, so its zero-revenue rule affects both.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import java.util.Map;
import java.util.Objects;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Utility functions: ECPM conversion, load result conversion, impression info building.
 */
public abstract class MaxAdHelpers {

    /**
     * Revenue is treated as per impression, so multiplying by 1000 gives eCPM: revenue 0.0025
     * becomes 2.5. When the init config allows zero revenue, a revenue of exactly 0 becomes 0.01
     * so that toLoadResult accepts the bid; with no config, zero stays 0.
     */
    public static final float getEcpm(MaxAd ad) {
        MaxAdapterInitConfig config = AppLovinAdapterState.maxAdapterInitConfig;

        if ((config != null ? config.zeroRevenueAllowed : false) && ad.getRevenue() == 0.0) {
            return 0.01F;
        }
        // The double is narrowed to float before the multiply, so only float precision is kept.
        return (float) ad.getRevenue() * 1000.0F;
    }

    public static final boolean hasNoWaterfall(MaxAd ad) {
        // Always false while the validation flag is off, whatever the waterfall holds.
        return AdapterFeatureFlags.invalidAdValidationEnabled && ad.getWaterfall() == null;
    }

    public static final AdapterImpressionInfo toImpressionInfo(MaxAd ad) {
        Float ecpm = getEcpm(ad);
        Map extras = MapsKt.mapOf(
                TuplesKt.to("reported_sub_network", ad.getNetworkName()),
                TuplesKt.to("revenue_precision", ad.getRevenuePrecision()));
        return new AdapterImpressionInfo(ecpm, extras);
    }

    public static final Either toLoadResult(MaxAd ad) {
        float adEcpm = getEcpm(ad);

        // Only an exact zero is rejected, which after getEcpm means revenue 0 without the
        // zero-revenue allowance; the error carries code 100002. The network name must be
        // non-null, while the creative id may be null.
        if (adEcpm == 0.0F) {
            return EitherKt.error(new AdapterLoadError.RequestFailed(Integer.valueOf(100002), null,
                    "No price in bid info"));
        }
        return EitherKt.success(new MaxBidSuccess(adEcpm, Objects.requireNonNull(ad.getNetworkName()),
                ad.getCreativeId()));
    }

    /**
     * Builds a one-line log description; getters that return null print as null.
     */
    public static final String describeAd(MaxAd ad) {
        return "{ " +
                "revenue: " + ad.getRevenue() + ", " +
                "revenuePrecision: " + ad.getRevenuePrecision() + ", " +
                "creativeIdentifier: " + ad.getCreativeId() + ", " +
                "format: " + ad.getFormat() + ", " +
                "size: " + ad.getSize() + ", " +
                "placement: " + ad.getPlacement() + ", " +
                "networkName: " + ad.getNetworkName() + ", " +
                "networkPlacement: " + ad.getNetworkPlacement() + ", " +
                "adReviewCreativeIdentifier: " + ad.getAdReviewCreativeId() + " " +
                " }";
    }

    public static final String describeError(MaxError maxError) {
        return "{ " +
                "code: " + maxError.getCode() + ", " +
                "message: " + maxError.getMessage() + ", " +
                "mediatedNetworkErrorCode: " + maxError.getMediatedNetworkErrorCode() + ", " +
                "mediatedNetworkErrorMessage: " + maxError.getMediatedNetworkErrorMessage() + " " +
                "}";
    }
}
