/*
 * Adds a UnityProxy logging category that always resolves to the same "UNITY-PROXY" instance.
 */
package com.weldedor.android.xmediator.unityproxy.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("UNITY-PROXY")

internal val Category.Companion.UnityProxy: Category
    get() {
        return logCategory
    }
