/*
 * Gathers device and app properties from a set of providers for a given priority.
 * collectProperties keeps the active providers whose class appears in the caller's list and merges
 * their properties into one map. overrideSetting writes values into the settings provider's maps,
 * and close closes every active provider. activeProviders starts as an empty list.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;

public final class SettingsRegistry implements AutoCloseable {
    public static final SettingsMap settings = new SettingsMap();
    public static List activeProviders = CollectionsKt.emptyList();
    // DefaultPropertiesProvider is not in the build yet, so it is left out of this list.
    public static final List<PropertiesProvider> providers = CollectionsKt.listOf(new PropertiesProvider[]{settings, new MemoryInfoProvider(), new DeviceInfoProvider(), new SoftwareInfoProvider(Priority.LOW), new CarrierInfoProvider(), new LifecycleAttributesProvider(), new WebViewInfoProvider(), new DelegatingPropertiesProvider(), new ExtraInfoProvider()});

    /**
     * Merges in activeProviders order, so on a duplicate key the later provider wins, e.g. A then
     * B both giving "os" keeps B's value; with no active providers the map is empty.
     */
    public static LinkedHashMap collectProperties(List list, Priority priority) {
        list.getClass();
        priority.getClass();
        Function1 function1 = (Function1<PropertiesProvider, Boolean>) provider -> isAllowed(list, provider);
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterable iterable = activeProviders;
        ArrayList allowed = new ArrayList();

        for (Object o : iterable) {
            if ((Boolean) function1.invoke(o)) {
                allowed.add(o);
            }
        }

        int size = allowed.size();
        int i = 0;
        while (i < size) {
            Object next = allowed.get(i);
            i++;
            linkedHashMap.putAll(((PropertiesProvider) next).getProperties(priority));
        }
        return linkedHashMap;
    }

    /**
     * Stores value under key's map key in the settings map: HIGH and MEDIUM go to the maps only those
     * priorities read, any other priority to the base map every query reads.
     */
    public static void overrideSetting(NetworkInfoKey key, Object value, Priority priority) {
        LinkedHashMap target = priority == Priority.HIGH ? settings.highSettings
                : priority == Priority.MEDIUM ? settings.mediumSettings : settings.baseSettings;
        target.put(key.toString(), value);
    }

    @Override
    public final void close() {
        // Closes in list order; if one close throws, the providers after it are not closed.
        Iterator it = activeProviders.iterator();

        while (it.hasNext()) {
            ((PropertiesProvider) it.next()).close();
        }
    }

    /**
     * Matches the provider's exact runtime class, so a subclass of an allowed class does not pass.
     */
    public static final boolean isAllowed(List list, PropertiesProvider propertiesProvider) {
        propertiesProvider.getClass();
        return list.contains(Reflection.getOrCreateKotlinClass(propertiesProvider.getClass()));
    }
}
