/*
 * Holds a single AwaitableAdLoader as one data class value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class BannerParams(val banner: AwaitableAdLoader)
