package com.drabenex.xmediator.core.domain.native_

import android.view.View

/** The view an adapter rendered a native ad into, and the components it filled. */
data class NativeAdapterView(
    val adView: View,
    val displayedComponents: Set<NativeComponent>,
)
