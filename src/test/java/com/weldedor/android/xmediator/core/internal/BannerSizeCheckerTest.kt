/*
 * Builds one AdRepositoryConfig from a shared entry placed under both ban and itt. It then asks
 * ServiceLocator's bannerSizeChecker which banner variant to keep as the Robolectric screen
 * qualifiers and the force-phone toggle change. ServiceLocator.application must be set before the
 * checker is used.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The init response's "ban" entry keeps only the banner variant of the device's size: phone, tablet from 7 inches, phone when forced. */
@RunWith(RobolectricTestRunner::class)
class BannerSizeCheckerTest {
    private val entry = """{"mn":1,"mx":2,"p":1,"g":false,"r":{"d":1000,"b":2,"l":3},"pl_e":[{"id":"p1","sl":false,"foc":false}],"pl_l":[]}"""
    private val config = Gson().fromJson("""{"ban":$entry,"itt":$entry}""", AdRepositoryConfigDTO::class.java).toAdRepositoryConfig()

    @Before
    fun setUp() {
        ServiceLocator.application = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() = XMediatorToggles.setToggles(emptySet())

    private fun keptTypes() = ServiceLocator.bannerSizeChecker.withBannerSizes(config)!!.adTypeConfigs.map { it.adType.toString() }

    @Test
    fun theDeviceSizeDecidesTheBannerVariant() {
        assertEquals(listOf("ban-phone", "itt"), keptTypes())
        assertNull(ServiceLocator.bannerSizeChecker.withBannerSizes(null))

        // 1024 by 768 dp is 6.4 by 4.8 inches at 160 dp per inch, an 8-inch diagonal, which is
        // past the 7-inch tablet mark.
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp-mdpi")
        assertEquals(listOf("ban-tablet", "itt"), keptTypes())
        XMediatorToggles.setToggles(setOf("ad_repository_force_banner_size_phone"))
        assertEquals(listOf("ban-phone", "itt"), keptTypes())
    }
}
