/*
 * Invoking the action makes nextAd the loadable's current ad first, then asks the loadable to show
 * that same item.
 */
package com.weldedor.android.xmediator.core.internal

/** Shows the next ad of an IAF sequence, once the delay between its ads is over. */
internal class ShowNextAdAction(private val loadable: IafFullscreenLoadable, private val nextAd: IafSequenceItem) {
    operator fun invoke() {
        // As without a delay: the callbacks read isFirstAd and isLastAd from the current ad.
        loadable.currentAd = nextAd
        loadable.showAd(item = nextAd, isLast = true)
    }
}
