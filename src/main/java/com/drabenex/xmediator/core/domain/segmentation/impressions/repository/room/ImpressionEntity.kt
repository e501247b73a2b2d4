/*
 * Holds one impression row: session, placement, ad type, eCPM and a Long date, plus nullable ad
 * space and duration.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

data class ImpressionEntity(
    val id: String,
    val sessionId: String,
    val date: Long,
    val placementId: String,
    val adType: String,
    val ecpm: Float,
    val appAdSpace: String?,
    val duration: Long?,
)
