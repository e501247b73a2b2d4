/*
 * Tracks purchases through XMediatorAds.eventTracker and follows them to three places:
 * StandInBackend's PURCHASE endpoint, the lifetime report of ServiceLocator.purchaseService, and
 * interstitial ad-space capping. One test writes a purchase into the session stats database
 * directly, as an earlier run would, and checks that init posts it. The capping test starts
 * app-key-capped instead of the known app, so its purchase rule applies.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.internal.PcInstanceListDTO
import com.weldedor.android.xmediator.core.internal.PurchaseProcessor
import com.weldedor.android.xmediator.core.internal.ReportedPurchase
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** XMediatorAds.eventTracker purchases after startWith: posted to `xmediator/purchase`, kept in the session stats, counted by capping rules. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.purchase.tracker"])
class PurchaseTrackerTest {

    /** The known app's USD rate for EUR is 1.1: the backend's answer gives the stored purchase its USD amount. */
    @Test
    fun aPurchaseTrackedAfterInitIsSentToThePurchaseEndpointAndCountedInTheSessionStats() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            assertTrue(StandInSdk.startKnownApp(backend, activity))

            // The assertions below read 2.0 as the amount, EUR as the currency, gems as the sku
            // and order-1 as the id.
            XMediatorAds.eventTracker.track(PurchaseEvent(2.0, "EUR", "gems", "Gem pack", "order-1"))

            StandInSdk.awaitMain { backend.requestsTo(StandInBackend.PURCHASE).isNotEmpty() }
            val purchase = backend.requestsTo(StandInBackend.PURCHASE).single().json()!!["purchase"].asJsonObject
            assertEquals("order-1", purchase["id"].asString)
            assertEquals("EUR", purchase["currency"].asString)
            // The post carries the unconverted 2.0 EUR; the delta of 0.0 demands an exact match.
            assertEquals(2.0, purchase["amount"].asDouble, 0.0)
            // Re-queries the lifetime report on each call. A null report, after the safe cast,
            // becomes an empty list.
            val stats = { runBlocking { ServiceLocator.purchaseService.getLifetimeReport() as PcInstanceListDTO? }?.purchases.orEmpty() }
            // Waits until the single gems entry has no unconverted purchase left, meaning the
            // backend's rate has been applied.
            StandInSdk.awaitMain { stats().singleOrNull()?.unconvertedCount == 0 }
            val gems = stats().single()
            assertEquals("gems", gems.sku)
            assertEquals(1, gems.purchaseCount)
            // 2.0 EUR × 1.1 = 2.2 USD. The 0.001 tolerance absorbs floating-point error.
            assertEquals(2.2, gems.totalAmount, 0.001)
        } finally {
            backend.stop()
        }
    }

    /** A purchase an earlier run stored without its USD amount (its post failed) is posted again by the next init. */
    @Test
    @Config(instrumentedPackages = ["sandbox.purchase.unconverted"])
    fun aPurchaseStoredWithoutAUsdAmountIsPostedAgainAtTheNextInit() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            // The database is opened directly and closed again before the SDK starts.
            val earlierRun = SessionStatsDatabase.create(activity.application)
            runBlocking { PurchaseProcessor(earlierRun.purchaseDao()).addPurchase(ReportedPurchase("order-3", "earlier-session", 0L, 2.0, "EUR", "gems", "Gem pack")) }
            earlierRun.close()

            assertTrue(StandInSdk.startKnownApp(backend, activity))

            StandInSdk.awaitMain { backend.requestsTo(StandInBackend.PURCHASE).isNotEmpty() }
            // Exactly one post, and it is order-3, the purchase stored before init.
            assertEquals("order-3", backend.requestsTo(StandInBackend.PURCHASE).single().json()!!["purchase"].asJsonObject["id"].asString)
        } finally {
            backend.stop()
        }
    }

    /** app-key-capped caps the interstitial ad space "shop" once the session has a purchase. */
    @Test
    @Config(instrumentedPackages = ["sandbox.purchase.capping"])
    fun aPurchaseCapsTheAdSpaceOfARuleOverPurchases() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            StandInSdk.pointAt(backend, activity.application)
            assertTrue(StandInSdk.startWith(activity, "app-key-capped") is InitResult.Success)
            // Not capped before any purchase, so the later true can only come from the purchase.
            assertFalse(XMediatorAds.interstitial.isAdSpaceCapped("shop"))

            XMediatorAds.eventTracker.track(PurchaseEvent(2.0, "EUR", "gems", "Gem pack", "order-2"))

            // Capping follows the purchase asynchronously, so the test polls until it applies.
            StandInSdk.awaitMain { XMediatorAds.interstitial.isAdSpaceCapped("shop") }
            assertTrue(XMediatorAds.interstitial.isAdSpaceCapped("shop"))
            // Only "shop" is capped; level-end stays open, so the rule applies per ad space.
            assertFalse(XMediatorAds.interstitial.isAdSpaceCapped("level-end"))
        } finally {
            backend.stop()
        }
    }
}
