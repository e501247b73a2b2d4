package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper;

public abstract class TestModeResolver {
    /**
     * Ad simulation forces test mode regardless of settings; otherwise developer overrides apply
     * only when the developer-settings toggle is on.
     */
    public static final RuntimeSettings resolve(InitSettings init) {
        DeveloperSettingsHelper developerSettingsHelper = DeveloperSettingsHelper.INSTANCE;
        if (developerSettingsHelper.getAdSimulationEnabled()) {
            return new RuntimeSettings(true, init.getVerbose());
        }
        if (!XMediatorToggles.INSTANCE.getDebuggingSuiteDeveloperSettings()) {
            return new RuntimeSettings(init.getTest(), init.getVerbose());
        }
        // A null override means none was set, and the init test flag is used.
        Boolean overrideTestMode = developerSettingsHelper.getOverrideTestMode();
        // a developer override of the test mode also turns verbose logging on
        return new RuntimeSettings(overrideTestMode != null ? overrideTestMode.booleanValue() : init.getTest(), overrideTestMode != null || init.getVerbose());
    }
}
