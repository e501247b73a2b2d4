/*
 * Reports two properties taken from the process lifecycle state at the moment of the call: app
 * visibility and lifecycle status. Both keys and values are lowercased with the US locale.
 * initialize and close do nothing, and getProperties ignores its argument.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class LifecycleAttributesProvider implements PropertiesProvider {

    @Override
    public final void initialize(Application application) {
        // no-op
    }

    @Override
    public final Map<String, String> getProperties(Priority networkQuery) {
        Lifecycle.State state = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();

        // Only RESUMED counts as foreground; a STARTED but not resumed process is reported as
        // background.
        AppVisibility appVisibility = state.isAtLeast(Lifecycle.State.RESUMED)
                ? AppVisibility.FOREGROUND
                : AppVisibility.BACKGROUND;

        // Checks run from the highest state down because isAtLeast is also true for every lower
        // state. For example, STARTED fails the RESUMED test and maps to PAUSED, while INITIALIZED
        // and DESTROYED fall through to UNKNOWN.
        LifecycleStatus lifecycleStatus = state.isAtLeast(Lifecycle.State.RESUMED) ? LifecycleStatus.RESUMED
                : state.isAtLeast(Lifecycle.State.STARTED) ? LifecycleStatus.PAUSED
                : state.isAtLeast(Lifecycle.State.CREATED) ? LifecycleStatus.CREATED
                : LifecycleStatus.UNKNOWN;

        Locale locale = Locale.US;
        NetworkInfoKey connectionType = NetworkInfoKey.CONNECTION_TYPE;
        Pair<String, String> appVisibilityPair = TuplesKt.to(
                LocaleStrings.toLowercase(locale, "LIFECYCLE_APP_VISIBILITY", locale),
                appVisibility.name().toLowerCase(locale));
        NetworkInfoKey connectionTypeKey = NetworkInfoKey.CONNECTION_TYPE;
        Pair<String, String> lifecycleStatusPair = TuplesKt.to(
                LocaleStrings.toLowercase(locale, "LIFECYCLE_STATUS", locale),
                lifecycleStatus.name().toLowerCase(locale));

        // The result always holds exactly these two entries.
        return MapsKt.mapOf(appVisibilityPair, lifecycleStatusPair);
    }

    @Override
    public final void close() {
        // no-op
    }
}
