package com.weldedor.android.xmediator.core.internal

internal abstract class CacheIndexState {
    /** Its subclasses are Java classes, which a sealed class can't have: the when ends in else. */
    override fun toString(): String = when (this) {
        is EmptyCacheIndex -> "Empty cache at index $count"
        is MissingCacheIndex -> "Missing cache at index $index"
        else -> "Empty sequence"
    }
}

/** An IAF sequence with no format left to show. */
internal object EmptySequence : CacheIndexState()
