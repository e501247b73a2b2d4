// Stand-in for the MAX native view binder: the ids of the host layout's asset views.
package com.applovin.mediation.nativeAds;

import android.view.View;

public final class MaxNativeAdViewBinder {
    public final View mainView;
    public int titleTextViewId, bodyTextViewId, advertiserTextViewId, iconImageViewId, mediaContentViewGroupId,
            optionsContentViewGroupId, starRatingContentViewGroupId, callToActionButtonId;

    private MaxNativeAdViewBinder(View mainView) { this.mainView = mainView; }

    public static final class Builder {
        private final MaxNativeAdViewBinder binder;

        public Builder(View mainView) { binder = new MaxNativeAdViewBinder(mainView); }

        public Builder setTitleTextViewId(int id) { binder.titleTextViewId = id; return this; }
        public Builder setBodyTextViewId(int id) { binder.bodyTextViewId = id; return this; }
        public Builder setAdvertiserTextViewId(int id) { binder.advertiserTextViewId = id; return this; }
        public Builder setIconImageViewId(int id) { binder.iconImageViewId = id; return this; }
        public Builder setMediaContentViewGroupId(int id) { binder.mediaContentViewGroupId = id; return this; }
        public Builder setOptionsContentViewGroupId(int id) { binder.optionsContentViewGroupId = id; return this; }
        public Builder setStarRatingContentViewGroupId(int id) { binder.starRatingContentViewGroupId = id; return this; }
        public Builder setCallToActionButtonId(int id) { binder.callToActionButtonId = id; return this; }
        public MaxNativeAdViewBinder build() { return binder; }
    }
}
