/*
 * The toggle is read on every call, so flipping it changes the next result. With the toggle off,
 * the top provider is never asked; with it on, a null from the top provider falls through to the
 * default one.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Uses the top activity while the context_use_top_activity toggle allows it, else (or when there
 * is none) the activity the SDK was started with.
 */
class ToggleableActivityProvider(
    private val defaultProvider: ActivityProvider,
    private val topProvider: ActivityProvider,
) : ActivityProvider {
    override fun provide(): Activity? =
        (if (XMediatorToggles.useTopActivity) topProvider.provide() else null) ?: defaultProvider.provide()
}
