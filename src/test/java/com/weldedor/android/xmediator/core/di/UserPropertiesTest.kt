/*
 * Checks the user properties service that DIComponent builds before any SDK init. Changes become
 * visible only some time after each call returns, so every check polls with waitUntil. The state
 * is shared with the ServiceLocator holder that ad requests read.
 */
package com.weldedor.android.xmediator.core.di

import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPropertiesTest {

    /** The facade XMediatorAds.UserProperties is, built before any init as XMediatorAds builds it. */
    private val userProperties = DIComponent.provideUserPropertiesService()

    /**
     * Polls every 10 ms and fails with a timeout after 5 s.
     */
    private fun waitUntil(condition: () -> Boolean) = runBlocking {
        withTimeout(5_000) { while (!condition()) delay(10) }
    }

    @Test
    fun setPropertiesAreReadBackAndReachTheSharedHolder() {
        userProperties.setUserId("user-7")
        userProperties.setCustomProperty("level", 3)
        userProperties.setCustomProperty("tags", setOf("a", "b"))
        waitUntil { userProperties.get().customProperties.all.size == 2 && userProperties.get().userId == "user-7" }
        assertEquals(3, userProperties.get().customProperties.all["level"])
        // What ad requests read is the same holder.
        assertEquals("user-7", ServiceLocator.userPropertiesService.userProperties.get().userId)

        userProperties.removeCustomProperty("level")
        waitUntil { "level" !in userProperties.get().customProperties.all }
        userProperties.clear()
        waitUntil { userProperties.get().userId == null && userProperties.get().customProperties.all.isEmpty() }
    }

    @Test
    fun backToBackChangesApplyInCallOrder() {
        // One hundred set-then-remove pairs. If any remove overtook its set, that key would remain
        // and the map would not be empty.
        repeat(100) {
            userProperties.setCustomProperty("k$it", it)
            userProperties.removeCustomProperty("k$it")
        }
        userProperties.setUserId("last")
        // The user id is set last and awaited first. Since changes apply in call order, every
        // earlier change has been applied once it shows.
        waitUntil { userProperties.get().userId == "last" }
        assertEquals(emptyMap<String, Any>(), userProperties.get().customProperties.all)
    }
}
