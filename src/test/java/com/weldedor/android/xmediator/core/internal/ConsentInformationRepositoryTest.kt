/*
 * Uses the repository that ServiceLocator.mediationNetworkApi provides once the application is
 * set. It shows default consent before any save, and the saved value afterwards from both load and
 * the in-memory cache.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentInformationRepositoryTest {

    @Test
    fun loadsTheDefaultBeforeAnySaveAndTheSavedConsentAfterwards() = runBlocking {
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        val repository = ServiceLocator.mediationNetworkApi.value

        assertEquals(ConsentInformation(), repository.loadConsentInformation())

        val saved = ConsentInformation(hasUserConsent = true, doNotSell = false, isChildDirected = true)
        repository.saveConsentInformation(saved)

        assertEquals(saved, repository.loadConsentInformation())
        assertEquals(saved, repository.cachedConsentInformation)
        // The child-directed flag is persisted: a fresh repository on the same DataStore reads it.
        val fresh = ConsentInformationRepository(XMediatorDataStores.getXMediatorDataStore(RuntimeEnvironment.getApplication()))
        // A fresh repository reads back only the child-directed flag; hasUserConsent and doNotSell
        // come back as their defaults.
        assertEquals(ConsentInformation(isChildDirected = true), fresh.loadConsentInformation())
    }
}
