/*
 * Builds a coroutine block that loads consent information and stores it as the repository's cached
 * value.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal fun fetchConsentInformation(
    repository: ConsentInformationRepository
): suspend CoroutineScope.() -> Unit = {
    repository.run {
        cachedConsentInformation = loadConsentInformation()
    }
}
