/*
 * Holds one shared Category, Initialization, for these messages to be tagged with.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category of the init request, its fallback and the settings fetch. */
internal object LogTags {
    val CATEGORY = Category.Initialization
}
