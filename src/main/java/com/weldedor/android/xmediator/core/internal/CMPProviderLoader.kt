/*
 * Tries to build a consent-management provider by reflection, first from x3mCmpProviderClass and
 * then from xM8GamCMPProviderClass. It returns the first one that succeeds, or null. Each failed
 * attempt is logged and turned into null rather than thrown, so a missing class never stops
 * loading.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

object CMPProviderLoader {

    /**
     * The second class is tried only when the first attempt returns null, so the first constant
     * always wins when both are loadable.
     */
    fun loadCmpProvider(): CMPProvider? {
        val cmpProvider =
            instantiateProvider(
                x3mCmpProviderClass
            ) ?: instantiateProvider(
                xM8GamCMPProviderClass
            )
        XMediatorLogger.debug(Category.cmp) {
            // The message is built lazily inside the lambda; with a null provider, both name and
            // version print as "null".
            cmpProviderMessage(cmpProvider)
        }
        return cmpProvider
    }

    private fun cmpProviderMessage(cmpProvider: CMPProvider?) = "CMP Automation instantiated ${cmpProvider?.getCMPName()} with version ${cmpProvider?.getCMPVersion()}"

    private fun instantiateProvider(className: String): CMPProvider? {
        return try {
            // This needs a no-argument constructor. A class that is not a CMPProvider fails the
            // cast, and catching Throwable also covers missing classes and linkage errors.
            Class.forName(className).getDeclaredConstructor().newInstance() as CMPProvider
        } catch (e: Throwable) {
            XMediatorLogger.warning {
                "Error while instantiating CMP provider: ${e.message}"
            }
            XMediatorLogger.debug {
                e.stackTraceToString()
            }
            null
        }
    }

    private const val xM8GamCMPProviderClass =
        "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider"
    private const val x3mCmpProviderClass =
        "com.weldedor.xmediator.tools.ump.XMediatorGoogleUMPStandaloneCMPProvider"
}
