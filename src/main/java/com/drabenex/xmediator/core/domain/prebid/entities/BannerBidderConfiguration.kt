/*
 * Extends BidderConfiguration with the banner size and passes the bid slot and consent to the
 * parent as they are.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

class BannerBidderConfiguration(
    bidSlot: BidSlot,
    consent: ConsentConfiguration,
    val bannerSize: BannerSize,
) : BidderConfiguration(bidSlot, consent)
