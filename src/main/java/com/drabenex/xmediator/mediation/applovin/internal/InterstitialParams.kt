/*
 * Holds a single AdLoaderImpl as one data class value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class InterstitialParams(val interstitial: AdLoaderImpl)
