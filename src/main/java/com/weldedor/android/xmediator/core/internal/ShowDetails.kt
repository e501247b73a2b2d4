package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Details of a show operation.
 *
 * @property showDelay The optional delay before the show operation.
 * @property timeToShow The time it took to show the creative.
 * @property timeToClose The optional time until the creative was closed.
 * @property showError The optional error that occurred during the show operation.
 * @property timeToLoad The optional time it took to load the creative.
 */
internal data class ShowDetails(
    val showDelay: Long?,
    val timeToShow: Long,
    val timeToClose: Long? = null,
    val showError: ShowError? = null,
    val timeToLoad: Long?,
    val closeForced: Boolean? = null,
    val creativeType: String? = null,
)
