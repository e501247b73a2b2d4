// Stand-in for the Pangle SDK public API (com.bytedance.sdk.openadsdk.api), with only what the Pangle
// adapters (com.drabenex.xmediator.mediation.pangle) call; see PAGStandIn for how it answers.
// Init succeeds at once for a non-blank app id.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

public final class PAGSdk {
    private static volatile String appId;
    private static volatile Context context;

    private PAGSdk() {}

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (config.appId == null || config.appId.trim().isEmpty()) {
            callback.fail(4000, "app id is required");
            return;
        }
        appId = config.appId;
        PAGSdk.context = context.getApplicationContext();
        callback.success();
    }

    public static boolean isInitSuccess() { return appId != null; }

    /** The application context of the init, where the SDK's views are made. */
    public static Context context() { return context; }

    public static void reset() {
        appId = null;
        PAGConfig.childDirected = -1;
        PAGConfig.doNotSell = -1;
        PAGConfig.gdprConsent = -1;
    }

    public interface PAGInitCallback {
        void success();
        void fail(int code, String message);
    }
}
