// Stand-in for the Meta Audience Network SDK (com.facebook.ads), with only what the Meta adapters
// (com.drabenex.xmediator.mediation.facebook) call; see AdStandIn for how it answers.
// Init succeeds at once and calls its listener back.
package com.facebook.ads;

import android.content.Context;
import java.util.List;

public final class AudienceNetworkAds {
    static volatile boolean initialized;

    private AudienceNetworkAds() {}

    public static boolean isInitialized(Context context) { return initialized; }

    public static InitSettingsBuilder buildInitSettings(Context context) { return new InitSettingsBuilder(); }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();
        String getMessage();
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withPlacementIds(List<String> placementIds) { return this; }

        public InitSettingsBuilder withMediationService(String mediationService) { return this; }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Always reports success right away, on the calling thread, whereas the Meta SDK
         * initializes asynchronously and can report a failure.
         */
        public void initialize() {
            initialized = true;
            if (listener != null) listener.onInitialized(new InitResult() {
                public boolean isSuccess() { return true; }
                public String getMessage() { return "initialized"; }
            });
        }
    }
}
