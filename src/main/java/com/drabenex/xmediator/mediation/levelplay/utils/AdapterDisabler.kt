/*
 * Turns each network name into a LevelPlay metadata key, for example "foo" becomes "foo_disabled"
 * set to "true".
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.unity3d.mediation.LevelPlay

/** Keeps LevelPlay from initializing the sub-network adapters the init params name. */
internal object AdapterDisabler {
    fun disableAdapters(networks: Set<String>) {
        networks.forEach { LevelPlay.setMetaData("${it}_disabled", "true") }
    }
}
