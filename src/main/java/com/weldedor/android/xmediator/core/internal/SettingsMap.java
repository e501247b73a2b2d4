/*
 * Properties provider that keeps three layered settings maps. getProperties returns the base map,
 * merged with the medium map at MEDIUM or with the high map at HIGH, and the later map wins on
 * duplicate keys.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class SettingsMap implements PropertiesProvider {
    public LinkedHashMap baseSettings;
    public final Priority defaultPriority = Priority.LOW;
    public final LinkedHashMap highSettings;
    public final LinkedHashMap mediumSettings;

    public SettingsMap() {
        this.baseSettings = new LinkedHashMap();
        this.mediumSettings = new LinkedHashMap();
        this.highSettings = new LinkedHashMap();
    }

    @Override
    public final void initialize(Application application) {
        // Replaces only the base map; the medium and high maps keep their entries.
        this.baseSettings = new LinkedHashMap();
    }

    @Override
    public final void close() {
        this.baseSettings.clear();
    }

    @Override
    public final Map getProperties(Priority priority) {
        priority.getClass();
        if (priority == Priority.UNSET) {
            // UNSET falls back to LOW, which returns the base settings alone; HIGH adds just the
            // high map, not the medium one.
            priority = this.defaultPriority;
        }
        // plus builds new maps, so callers get a copy; for example, base {a=1} and high {a=2} at
        // HIGH yield {a=2}.
        return MapsKt.plus(MapsKt.plus(this.baseSettings, priority == Priority.MEDIUM ? this.mediumSettings : MapsKt.emptyMap()), priority == Priority.HIGH ? this.highSettings : MapsKt.emptyMap());
    }
}
