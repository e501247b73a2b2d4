/*
 * Turns every InstanceError into the short string a request reports, with one fixed code per
 * variant except two: LoadFailed builds its code from the adapter code and error name, and Skipped
 * passes its reason through only when it is "low_memory", sending "skipped" for any other reason.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError

/** The code an instance's load error is reported with in waterfall and event requests. */
internal fun InstanceError.errorCode(): String = when (val error = this) {
    is InstanceError.LoadFailed -> when {
        // Both parts present give a key like "3_NO_FILL". With neither present the key is
        // "network".
        error.adapterCode != null && error.errorName != null -> "${error.adapterCode}_${error.errorName}"
        // With only the adapter code present, 3 gives "3".
        error.adapterCode != null -> error.adapterCode.toString()
        else -> error.errorName ?: "network"
    }

    InstanceError.Timeout -> "timeout"
    is InstanceError.Skipped -> if (error.reason == "low_memory") error.reason else "skipped"
    InstanceError.InitTimeout -> "init_timeout"
    InstanceError.InitializationFailed -> "init"
    is InstanceError.InvalidConfiguration -> "config"
    InstanceError.InvalidClassname -> "classname"
    InstanceError.UnsupportedType -> "unsupported"
    InstanceError.ReinitializationUnsupported -> "reinit"
    InstanceError.Unexpected -> "unexpected"
}
