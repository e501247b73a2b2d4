package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.api.NativeView

/** The app's own view for a native ad, with its components bound. */
data class NativeLayout(val view: NativeView)
