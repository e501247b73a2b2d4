package com.weldedor.android.xmediator.core.internal

internal sealed class CacheIndexState {
    /**
     * The when needs no else branch, so adding a subclass forces this mapping to be updated.
     */
    override fun toString(): String = when (this) {
        is EmptyCacheIndex -> "Empty cache at index $index"
        is MissingCacheIndex -> "Missing cache at index $index"
        EmptySequence -> "Empty sequence"
    }
}
