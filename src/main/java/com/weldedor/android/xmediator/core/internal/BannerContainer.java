/*
 * Builds a banner's views in the constructor: a viewability frame layout that blocks focus for its
 * descendants and holds a plain frame layout sized to the banner and centred horizontally.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drabenex.xmediator.core.api.Banner;

import kotlin.math.MathKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerContainer implements Marker4 {
    
    @Nullable
    public FrameLayout container;

    @NotNull
    public final ViewabilityFrameLayout initialBannerView;
    
    @Nullable
    public ViewabilityFrameLayout bannerView;
    
    public BannerContainer(@NotNull Application context, @NotNull Banner.Size size) {
        this.initialBannerView = new ViewabilityFrameLayout(context);
        // bannerView starts as the same object as the final initialBannerView but, unlike it, can
        // later be replaced or set to null.
        this.bannerView = initialBannerView;
        this.container = new FrameLayout(context);
        ViewGroup bannerView = this.bannerView;
        if (bannerView != null) {
            bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            FrameLayout frameLayout = this.container;
            // The size is scaled by display density and rounded, so 320 by 50 at density 2.0 gives
            // 640 by 100 pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    MathKt.roundToInt(size.getWidth() * context.getResources().getDisplayMetrics().density),
                    MathKt.roundToInt(size.getHeight() * context.getResources().getDisplayMetrics().density)
            );

            params.gravity = Gravity.CENTER_HORIZONTAL;
            bannerView.addView(frameLayout, params);
        }
    }
}
