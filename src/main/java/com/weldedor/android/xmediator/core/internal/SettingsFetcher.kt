package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Fetches the remote configuration from the backend.
 *
 * Makes a first request. If it throws, the error is logged and a second request is made.
 * An error thrown by the second request reaches the caller.
 */
internal class SettingsFetcher(
    private val api: SettingsApi,
    private val reporter: ImpressionReporter?,
) {

    /**
     * Makes a request to the backend to fetch the remote configuration.
     */
    suspend fun fetchSettings(snapshot: ConsentSnapshot): Settings {
        // Only the first attempt's exception is caught; a failure on attempt 2 propagates
        // unchanged, so at most two requests are ever sent. Catching Exception also catches
        // CancellationException, so a cancelled coroutine still makes the second request.
        return try {
            sendRequest(snapshot, 1)
        } catch (error: Exception) {
            // The message is built lazily inside the lambda; it hardcodes "Attempt #1" because
            // only the first attempt reaches this branch.
            XMediatorLogger.error(LogTags.CATEGORY) { fetchFailureMessage(error) }
            sendRequest(snapshot, 2)
        }
    }

    private suspend fun sendRequest(
        snapshot: ConsentSnapshot,
        attempt: Int,
    ): Settings {
        XMediatorLogger.debug(LogTags.CATEGORY) { tryingRequestMessage(attempt) }

        // Client context is null when there is no reporter or it returns no user context, and
        // the payload then carries no contextInfo.
        val clientContext = reporter?.loadStoredContext()?.let { context ->
            UserContextDto(
                values = context.values.map { item ->
                    UserContextItemDto(
                        encoding = item.encoding,
                        version = item.version,
                        hash = item.hash,
                        data = item.data
                    )
                }
            )
        }
        // The reporter sees the raw response before toSettings runs, so the user context is kept
        // even if the conversion afterwards throws.
        return api.postSettings(
            SdkInitPayload(
                appInfo = AppInfoMapper.toAppInfo(snapshot.context),
                sdkInfo = ProfileMapper.toSnapshot(snapshot.context),
                isTest = snapshot.isTest,
                isVerbose = snapshot.isVerbose,
                deviceInfo = DeviceDTO(
                    country = snapshot.device.country,
                    ua = snapshot.device.ua,
                    deviceType = snapshot.device.deviceType,
                    orientation = snapshot.device.orientation,
                    make = snapshot.device.make,
                    model = snapshot.device.model,
                    os = snapshot.device.os,
                    osv = snapshot.device.osv,
                    osvr = snapshot.device.osvr,
                    hwv = snapshot.device.hwv,
                    h = snapshot.device.height,
                    w = snapshot.device.width,
                    ppi = snapshot.device.ppi,
                    ifa = snapshot.device.ifa,
                    xifa = snapshot.device.xifa,
                    connectionType = snapshot.device.connectionType,
                    memoryTotal = snapshot.device.memoryTotal,
                    memoryFree = snapshot.device.memoryFree,
                    memoryThreshold = snapshot.device.memoryThreshold,
                    language = snapshot.device.language,
                    webViewPackage = snapshot.device.webViewPackage,
                    webViewVersion = snapshot.device.webViewVersion,
                    carrier = snapshot.device.carrier,
                    privateDnsActive = snapshot.device.privateDnsActive,
                    privateDnsServer = snapshot.device.privateDnsServer,
                    dnsServers = snapshot.device.dnsServers,
                    vpnActive = snapshot.device.vpnActive,
                    installerPackage = snapshot.device.installerPackage
                ),
                userProperties = UserPropertiesMapper.toUserData(snapshot.targeting),
                contextInfo = clientContext
            )
        ).also { response ->
            reporter?.resolveIncoming(response.userContext?.toModel())
        }.toSettings()
    }

    private fun fetchFailureMessage(error: Exception) = buildString {
        append("Attempt #1 failed. ")
        append("Error fetching settings: ")
        // error.message may be null, in which case buildString appends the text "null".
        append(error.message)
    }

    private fun tryingRequestMessage(attempt: Int): String {
        return buildString {
            append("Trying request #")
            append(attempt)
            append("...")
        }
    }
}
