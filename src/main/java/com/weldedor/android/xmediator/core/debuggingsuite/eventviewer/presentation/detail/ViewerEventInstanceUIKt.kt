/*
 * Maps each load-result kind to the chip colour and label shown for an instance. Both functions
 * branch on LoadSuccess, FailureInstanceResult and UnusedResult with no else branch. Failures are
 * further split by InstanceError into user-facing labels.
 */
@file:JvmName("ViewerEventInstanceUIKt")

package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.weldedor.android.xmediator.core.internal.FailureInstanceResult
import com.weldedor.android.xmediator.core.internal.LoadSuccess
import com.weldedor.android.xmediator.core.internal.ProviderFactory
import com.weldedor.android.xmediator.core.internal.UnusedResult

internal fun ProviderFactory.toStatusColor(): Int = when(this) {
    is LoadSuccess -> com.drabenex.xmediator.core.R.color.com_weldedor_color_green_chip_text
    is FailureInstanceResult -> com.drabenex.xmediator.core.R.color.com_weldedor_color_red_chip_text
    is UnusedResult -> com.drabenex.xmediator.core.R.color.com_weldedor_color_dark_gray
}

internal fun ProviderFactory.toStatusText(): String = when(this) {
    is LoadSuccess -> "FILL"
    is FailureInstanceResult -> when(this.instanceError){
        // Timeouts during initialization and during loading share one label.
        InstanceError.Timeout,
        InstanceError.InitTimeout -> "Timeout"
        // Unexpected errors and initialization failures are shown as "No fill", like load
        // failures.
        InstanceError.Unexpected,
        InstanceError.InitializationFailed,
        is InstanceError.LoadFailed -> "No fill"
        InstanceError.InvalidClassname -> "Missing adapter"
        InstanceError.UnsupportedType -> "Unsupported ad type"
        // An adapter that cannot reinitialize is reported as a configuration problem.
        InstanceError.ReinitializationUnsupported,
        is InstanceError.InvalidConfiguration -> "Invalid configuration"
        is InstanceError.Skipped -> "Skipped"
    }
    is UnusedResult -> "UNUSED"
}
