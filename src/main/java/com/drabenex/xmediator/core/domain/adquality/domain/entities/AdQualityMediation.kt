/*
 * One of these values is placed in AdQualityAdInfo.mediation for each watched ad.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.entities

/** The mediation that served the ad an ad-quality service watches. */
enum class AdQualityMediation {
    MAX,
    ADMANAGER,
    ADMOB,
    LEVELPLAY,
}
