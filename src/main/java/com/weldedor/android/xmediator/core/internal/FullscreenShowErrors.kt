package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError

/** Show errors the engine raises itself for fullscreen ads. */
internal object FullscreenShowErrors {
    /** The adapter never reported the show within the detector's threshold. */
    val showTimeout = ShowError.ShowFailed(errorName = "show_timeout")
}
