package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

/** Enables XMediator toggles for all the adapter configuration in the given map. */
internal object MapSanitizer {
    /**
     * Mutates [map], setting every adapter toggle (name starting with "adapter_" in [XMediatorToggles.all]) to true
     */
    internal fun enableAdapterToggles(map: MutableMap<String, in Boolean>) {
        // Only toggles already listed in XMediatorToggles.all are set; other entries in the map
        // are left as they are.
        XMediatorToggles.all
            .filter { it.startsWith("adapter_") }
            .forEach { map[it] = true }
    }
}
