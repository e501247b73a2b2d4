/*
 * Flags are derived from positions: an item holding both positions is first and last, and one
 * holding neither is a middle ad. destroyable returns the same object as loadable.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable

/** Where an ad stands in its IAF sequence; a sequence of one ad is both first and last. */
internal enum class SequencePosition { First, Last }

/** One ad of an IAF sequence: its format, the cached ad taken for it and its placement. */
internal class IafSequenceItem(
    val adFormat: AdFormat2,
    val loadable: Loadable,
    val showable: Showable,
    val placement: InternalLoadResult,
    val positions: List<SequencePosition>,
) {
    val destroyable: Loadable get() = loadable
    val isFirstAd: Boolean get() = SequencePosition.First in positions
    val isLastAd: Boolean get() = SequencePosition.Last in positions
}

/** The sequence an IAF promise shows at its show, and whether its end simulates a reward. */
internal class BetterAdResult(val iterator: IafSequenceIterator, val userRewardOnClose: Boolean)
