/*
 * Supplies one extra NetworkStatus named "MetaViaAdMob" when its debug toggle is on, and ignores
 * the partner list it is given. It detects the adapter by loading its class by name, then reads
 * the SDK and adapter versions from static BuildConfig fields through reflection. Each reflective
 * step catches its own failures. A missing version becomes "Unknown" with a warning, while a
 * missing adapter class gives MissingAdapter, logged at debug level. The toggle check is an
 * injectable function that defaults to XMediatorToggles.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ExceptionMessageFormatter
import com.weldedor.android.xmediator.core.internal.Partner
import kotlinx.coroutines.withContext

internal class MetaViaAdMobNetworkStatusProvider(
    private val coroutineDispatchers: DispatcherProvider,
    private val isMetaViaAdMobDebugEnabled: () -> Boolean = ::isDebugEnabled,
) : NetworkStatusProvider {

    override suspend fun provideFor(
        partners: List<Partner>
    ): List<NetworkStatus> = withContext(coroutineDispatchers.dispatcher.value) {
        // The toggle is read on every call, so a change takes effect on the next request; when it
        // is off, this provider adds nothing.
        if (!isMetaViaAdMobDebugEnabled()) return@withContext emptyList()
        return@withContext listOf(addMetaViaAdMobAdapter())
    }

    companion object {
        private fun isDebugEnabled() = XMediatorToggles.isMetaViaAdMobDebugEnabled

        /**
         * Every catch branch returns a status, so an Exception never escapes; name and id are the
         * same fixed string in each branch.
         */
        private fun addMetaViaAdMobAdapter(): NetworkStatus {
            return try {
                // Only the load matters here; a ClassNotFoundException means the adapter is
                // absent, which is an expected case and so is logged only at debug level.
                Class.forName("com.google.ads.mediation.facebook.FacebookMediationAdapter")
                // The version getters catch their own exceptions, so a missing SDK BuildConfig
                // still gives Successful, with "Unknown" as sdkVersion.
                NetworkStatus.Successful(
                    name = "MetaViaAdMob",
                    id = "MetaViaAdMob",
                    sdkVersion = getSdkVersion(),
                    adapterVersion = getAdapterVersion()
                )
            } catch (classNotFoundException: ClassNotFoundException) {
                XMediatorLogger.debug(Category.debuggingSuite) { adapterNotFoundMessage(classNotFoundException) }
                NetworkStatus.MissingAdapter(
                    name = "MetaViaAdMob",
                    id = "MetaViaAdMob"
                )
            } catch (exception: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { adapterRetrievalErrorMessage(exception) }
                NetworkStatus.MissingAdapter(
                    name = "MetaViaAdMob",
                    id = "MetaViaAdMob",
                    error = "Failed to retrieve adapter info."
                )
            }
        }

        private fun getAdapterVersion(): String {
            return try {
                val adapterClass = Class.forName("com.google.ads.mediation.facebook.BuildConfig")
                val field = adapterClass.getField("ADAPTER_VERSION")
                // get(null) reads a static field; a value that is not a String throws
                // ClassCastException, which is caught below like a missing class or field.
                field.get(null) as String
            } catch (exception: Exception) {
                // Returning a fallback text keeps one unreadable version from failing the whole
                // status.
                XMediatorLogger.warning(Category.debuggingSuite) { adapterVersionErrorMessage(exception) }
                "Unknown"
            }
        }

        private fun getSdkVersion(): String {
            return try {
                // Same pattern as getAdapterVersion, but it reads VERSION_NAME from the SDK class
                // com.facebook.ads.BuildConfig.
                val sdkClass = Class.forName("com.facebook.ads.BuildConfig")
                val field = sdkClass.getField("VERSION_NAME")
                field.get(null) as String
            } catch (exception: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { sdkVersionErrorMessage(exception) }
                "Unknown"
            }
        }

        /**
         * Puts the raw message into a template, so an exception without a message prints "null".
         */
        private fun adapterNotFoundMessage(classNotFoundException: ClassNotFoundException) =
            "MetaViaAdMob adapter not found. Message: ${classNotFoundException.message}"

        /**
         * The fixed prefix is followed by whatever ExceptionMessageFormatter.appendMessage writes
         * for the exception; the builders below differ only in that prefix.
         */
        private fun adapterRetrievalErrorMessage(exception: Exception) =
            buildString {
                append("MetaViaAdMob adapter retrieval error. Message: ")
                ExceptionMessageFormatter.appendMessage(exception, this)
            }

        private fun sdkVersionErrorMessage(exception: Exception) =
            buildString {
                append("Failed to retrieve MetaViaAdMob SDK version. Message: ")
                ExceptionMessageFormatter.appendMessage(exception, this)
            }

        private fun adapterVersionErrorMessage(exception: Exception) =
            buildString {
                append("Failed to retrieve MetaViaAdMob adapter version. Message: ")
                ExceptionMessageFormatter.appendMessage(exception, this)
            }
    }
}
