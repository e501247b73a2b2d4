/*
 * Picks a banner size by asking the mediation provider for an adaptive height, and uses the
 * fallback resolver when no height comes back. The screen width in density-independent pixels
 * comes from the context's display metrics and is passed along with the caller's optional maximum
 * width. Both outcomes are logged at info level under the banner debug tag, and each message is
 * built inside a lambda.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.math.MathKt;

public final class AdaptiveBannerSizeService implements BannerSizeResolver {
    public final Context context;
    public final MediationProvider mediationProvider;
    public final BannerSizeResolver fallbackResolver;

    public AdaptiveBannerSizeService(Context context, MediationProvider mediationProvider, BannerSizeResolver fallbackResolver) {
        // Only the mediation provider is null-checked; context and fallback are taken as given.
        mediationProvider.getClass();
        this.context = context;
        this.mediationProvider = mediationProvider;
        this.fallbackResolver = fallbackResolver;
    }

    public static final String describeAdaptive(Banner.Size.Adaptive adaptive) {
        return "Adapter Banner Service will return " + adaptive;
    }

    public static final String describeNullHeight(Integer maxWidth) {
        return "Adapter Banner Service returned null height for maxWidth " + maxWidth + ". Using fallback resolver";
    }

    @Override
    public final Banner.Size resolveSize(Integer maxWidth) {
        float density = this.context.getResources().getDisplayMetrics().density;
        // For example, 1080 px at density 2.625 gives 411.43, which rounds to 411 dp.
        int fallbackWidthD = MathKt.roundToInt(((float) this.context.getResources().getDisplayMetrics().widthPixels) / density);
        Integer adaptiveHeight = this.mediationProvider.resolveAdaptiveHeight(this.context, fallbackWidthD, maxWidth);
        if (adaptiveHeight == null) {
            XMediatorLogger.INSTANCE.info_brL6HTI(BannerDebugCategory.tag, () -> AdaptiveBannerSizeService.describeNullHeight(maxWidth));
            return this.fallbackResolver.resolveSize(maxWidth);
        }
        // The width is the caller's maximum when given, otherwise the screen width in dp; for a
        // null maxWidth on that screen the result is 411 wide with the returned height.
        Banner.Size.Adaptive result = new Banner.Size.Adaptive(maxWidth != null ? maxWidth : fallbackWidthD, adaptiveHeight, maxWidth);
        XMediatorLogger.INSTANCE.info_brL6HTI(BannerDebugCategory.tag, () -> AdaptiveBannerSizeService.describeAdaptive(result));
        return result;
    }
}
