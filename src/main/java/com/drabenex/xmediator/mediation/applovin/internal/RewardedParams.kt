/*
 * Holds a single MaxAdLoader as one data class value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class RewardedParams(val rewarded: MaxAdLoader)
