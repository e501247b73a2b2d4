/*
 * Ties MAX banner auto-refresh to the view's window attachment and visibility. Each of these
 * lifecycle events is forwarded to the banner adapter stored in adapterState.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.ads.MaxAdView;

public final class AppLovinMaxAdView extends MaxAdView {
    /**
     * Null until assigned; while it is null, lifecycle events reach only MaxAdView.
     */
    public AppLovinBannerAdapter adapterState;

    public AppLovinMaxAdView(String adUnitId, MaxAdFormat maxAdFormat) {
        super(adUnitId, maxAdFormat);
    }

    public AppLovinMaxAdView(String adUnitId, MaxAdViewConfiguration maxAdViewConfiguration) {
        super(adUnitId, maxAdViewConfiguration);
    }

    @Override
    public final void onAttachedToWindow() {
        // Each override calls the superclass first and only then changes auto-refresh.
        super.onAttachedToWindow();
        AppLovinBannerAdapter appLovinBannerAdapter = this.adapterState;
        if (appLovinBannerAdapter != null) {
            appLovinBannerAdapter.updateAutoRefresh(true);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLovinBannerAdapter appLovinBannerAdapter = this.adapterState;
        if (appLovinBannerAdapter != null) {
            appLovinBannerAdapter.updateAutoRefresh(false);
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        AppLovinBannerAdapter appLovinBannerAdapter = this.adapterState;
        if (appLovinBannerAdapter != null) {
            // Visibility 0 is View.VISIBLE, so refresh resumes only when the view is visible, and
            // INVISIBLE or GONE pause it; the change may come from an ancestor view.
            appLovinBannerAdapter.updateAutoRefresh(visibility == 0);
        }
    }
}
