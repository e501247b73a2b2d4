/*
 * Works out an adapter's status in two stages. It first checks the version map from
 * AdapterVersionReader, and only if none of the adapter's classnames appears there does it reflect
 * on each classname's BuildConfig. The first classname that yields a version wins, and
 * MissingAdapter is returned only when both stages find nothing. In both stages, sdkVersion is the
 * adapter version with its last dot-separated part removed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.internal.AdapterVersionReader
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.withContext

internal class ReflectionAdapterStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionReader,
    private val coroutineDispatchers: DispatcherProvider
) : AdapterStatusMapperService {

    override suspend fun mapStatus(
        adapterInformation: AdapterInformation
    ): AdapterStatus = withContext(coroutineDispatchers.dispatcher.value) {
        val versions = adapterVersionsProvider.getVersions()

        // Classnames are tried in list order, and the first one that is a key in the map decides
        // the result.
        adapterInformation.classnames
            .firstNotNullOfOrNull { classname -> versions[classname] }
            ?.let { adapterVersionStr ->
                val majorVersion = adapterVersionStr.substringBeforeLast(".")

                // The labeled return leaves withContext from inside let, which skips the
                // reflection stage.
                return@withContext AdapterStatus.Successful(
                    id = adapterInformation.id,
                    sdkVersion = majorVersion,
                    adapterVersion = adapterVersionStr
                )
            }

        // Reached only when no classname is in the map; each classname is probed in order until
        // one resolves.
        return@withContext adapterInformation.classnames.firstNotNullOfOrNull { classname ->
            tryCheckStatusByClassname(adapterInformation, classname)
        } ?: AdapterStatus.MissingAdapter(adapterInformation.id)
    }

    // Reads VERSION_NAME from the adapter's BuildConfig, falling back to ADAPTER_VERSION.
    private fun tryCheckStatusByClassname(
        adapterInformation: AdapterInformation,
        classname: String
    ): AdapterStatus? =
        runCatching {
            // Looks for BuildConfig directly under the package named by classname, e.g. "x.y"
            // loads "x.y.BuildConfig".
            val clazz = Class.forName("$classname.BuildConfig")
            val adapterVersionField = clazz.getField("VERSION_NAME")
            val adapterVersionStr = adapterVersionField.get(null) as String
            val adapterMajorVersion = adapterVersionStr.substringBeforeLast(".")

            // Because runCatching is inline, this returns from tryCheckStatusByClassname itself.
            return AdapterStatus.Successful(
                id = adapterInformation.id,
                sdkVersion = adapterMajorVersion,
                adapterVersion = adapterVersionStr
            )
        }.getOrElse {
            // Any failure of the first attempt, such as a missing class, a missing VERSION_NAME or
            // a non-String value, leads to this retry with ADAPTER_VERSION; if that also fails,
            // null is returned and the next classname is tried.
            runCatching {
                val clazz = Class.forName("$classname.BuildConfig")
                val adapterVersionField = clazz.getField("ADAPTER_VERSION")
                val adapterVersionStr = adapterVersionField.get(null) as String
                val adapterMajorVersion = adapterVersionStr.substringBeforeLast(".")

                return AdapterStatus.Successful(
                    id = adapterInformation.id,
                    sdkVersion = adapterMajorVersion,
                    adapterVersion = adapterVersionStr
                )
            }.getOrNull()
        }
}
