/*
 * Forwards AppLovin SDK load callbacks for a rewarded ad to the adapter's loadListener, calling
 * onLoaded on success and onFailedToLoad with the SDK error code on failure.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class AppLovinRewardedLoadListener(private val adapter: AppLovinRewardedAdapter) :
    AppLovinAdLoadListener {
    override fun adReceived(ad: AppLovinAd) {
        XMediatorLogger.debug(Category.APPLOVIN_TAG) { "Rewarded adReceived zoneId: ${ad.zoneId}" }
        // The received ad is not stored here; only success is reported.
        adapter.loadListener?.onLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        XMediatorLogger.debug(Category.APPLOVIN_TAG) { "Rewarded failedToReceiveAd errorCode: $errorCode" }
        // The SDK's integer code is passed on unchanged as adapterCode.
        adapter.loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
    }

}
