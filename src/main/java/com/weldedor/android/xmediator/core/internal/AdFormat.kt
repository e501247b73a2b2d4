package com.weldedor.android.xmediator.core.internal

/** The ad repository's name for an ad format: one cache, filler and repository per format. */
typealias AdFormat = AdFormat2
