/*
 * Computes an adaptive banner size in dp from a requested width or the screen width. The width
 * feeds each IntTransform in sizeCalculators, and the largest result becomes the candidate height.
 * That candidate is clamped by a screen-based cap, then wrapped together with the width and the
 * original request.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;
import android.content.res.Resources;

import com.drabenex.xmediator.core.api.Banner;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

public final class AdaptiveBannerSizeProvider implements BannerSizeResolver {
    public final Context context;
    /**
     * Holds two height candidates; their order does not change the result because only the maximum
     * is kept.
     */
    public final List sizeCalculators = CollectionsKt.listOf((Object[]) new IntTransform[]{new AdaptiveBannerHeightCalculator(), new AdaptiveBannerWidthTransform()});

    public AdaptiveBannerSizeProvider(Context context) {
        this.context = context;
    }

    @Override
    public final Banner.Size resolveSize(Integer num) {
        Resources resources = this.context.getResources();
        // With no explicit width, the screen width in pixels is divided by density and rounded,
        // e.g. 1080 px at density 2.75 gives 393 dp.
        int widthPixels = num != null ? num.intValue() : MathKt.roundToInt(resources.getDisplayMetrics().widthPixels / this.context.getResources().getDisplayMetrics().density);
        // Feeds the cap, e.g. 2340 px at density 2.75 is 851 dp, 15% rounds to 128, which is
        // capped to 90, so the height is min(90, candidate) floored at 50.
        Resources resources2 = this.context.getResources();
        List list = this.sizeCalculators;
        Iterator it = list.iterator();
        Integer num2 = null;
        // Keeps the largest transform output; with an empty list it stays null and the height
        // falls back to 50.
        if (it.hasNext()) {
            num2 = ((IntTransform) it.next()).apply(widthPixels);
            while (it.hasNext()) {
                Integer num3 = ((IntTransform) it.next()).apply(widthPixels);
                if (((Comparable) num2).compareTo(num3) < 0) {
                    num2 = num3;
                }
            }
        }
        // Height is limited to 15% of the screen height, between 50 and 90 dp
        return new Banner.Size.Adaptive(widthPixels, Math.max(50, Math.min(Math.max(50, Math.min(90, MathKt.roundToInt(MathKt.roundToInt(resources2.getDisplayMetrics().heightPixels / resources2.getDisplayMetrics().density) * 0.15f))), num2 != null ? num2.intValue() : 50)), num);
    }
}
