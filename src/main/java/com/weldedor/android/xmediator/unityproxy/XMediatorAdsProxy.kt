/*
 * Exposes static entry points, callable from Java-side bridge code, that forward ad-mediation
 * settings and queries to XMediatorAds. Setters and start calls are posted to a main-thread
 * executor and return at once, so their effects land later, not by the time the call returns. The
 * two getters instead block the caller until the main dispatcher has read and converted the value.
 * Initialization results travel the other way: the SDK's result is handed to a background
 * executor, turned into a DTO for the Unity callback, and only then is the engine version logged.
 */
package com.weldedor.android.xmediator.unityproxy

import android.app.Activity
import android.content.Context

import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InAppPurchaseSummaryDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toInitResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds

import java.util.Date
import java.util.concurrent.Executor

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object XMediatorAdsProxy {

    /**
     * Used only by runBlockingMainThread; the fire-and-forget calls go through mainThreadExecutor
     * instead.
     */
    private val mainContext: CoroutineContext = Dispatchers.Main
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    /**
     * DTO conversion happens inside the posted block, so a bad InitSettingsDto fails on the UI
     * thread, not in the caller.
     */
    @JvmStatic
    fun startWith(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback
    ) {
        runOnUiThread {
            XMediatorAds.startWith(
                activity = activity,
                appKey = appKey,
                initSettings = initSettingsDto.toInitSettings(),
                initCallback = initCallback(initCallback, unityVersion)
            )
        }
    }

    /**
     * Adapts the Unity callback into the lambda XMediatorAds expects, moving delivery onto the
     * background executor rather than the thread the SDK invokes it on.
     */
    private fun initCallback(
        initCallback: UnityInitCallback,
        unityVersion: String
    ): (initResult: InitResult) -> Unit =
        { initResult ->
            runOnBackgroundThread {
                initCallback.onInitCompleted(
                    initResult.toInitResultDto()
                )
                // Logged only after onInitCompleted returns; if that callback throws, this line is
                // skipped.
                logUnityVersion(unityVersion)
            }
        }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) {
        runOnUiThread { XMediatorAds.setUserProperties(userProperties.toUserProperties()) }
    }

    /**
     * Blocks until the main dispatcher runs the read. runBlocking throws InterruptedException if
     * the waiting thread is interrupted, which is why it is declared for Java callers.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun getUserProperties(): UserPropertiesDto = runBlockingMainThread {
        UserPropertiesDto.from(XMediatorAds.UserProperties.get())
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        runOnUiThread { XMediatorAds.UserProperties.setUserId(userId) }
    }

    @JvmStatic
    fun setInstallDate(installDateMillis: Long?) {
        // A null millis value clears to a null Date; otherwise it is read as epoch milliseconds,
        // e.g. 0 becomes 1970-01-01T00:00Z.
        runOnUiThread { XMediatorAds.UserProperties.setInstallDate(installDateMillis?.let { Date(it) }) }
    }

    @JvmStatic
    fun setPurchaseSummary(purchaseSummary: InAppPurchaseSummaryDto?) {
        runOnUiThread {
            XMediatorAds.UserProperties.setPurchaseSummary(purchaseSummary?.toInAppPurchaseSummary())
        }
    }

    @JvmStatic
    fun setCustomPropertyInt(key: String, value: Int) {
        runOnUiThread { XMediatorAds.UserProperties.setCustomProperty(key, value) }
    }

    @JvmStatic
    fun setCustomPropertyLong(key: String, value: Long) {
        runOnUiThread { XMediatorAds.UserProperties.setCustomProperty(key, value) }
    }

    @JvmStatic
    fun setCustomPropertyDouble(key: String, value: Double) {
        runOnUiThread { XMediatorAds.UserProperties.setCustomProperty(key, value) }
    }

    @JvmStatic
    fun setCustomPropertyString(key: String, value: String) {
        runOnUiThread { XMediatorAds.UserProperties.setCustomProperty(key, value) }
    }

    @JvmStatic
    fun setCustomPropertyBoolean(key: String, value: Boolean) {
        runOnUiThread { XMediatorAds.UserProperties.setCustomProperty(key, value) }
    }

    @JvmStatic
    fun setCustomPropertyStringSet(key: String, value: Array<String>) {
        // Converting to a Set drops duplicates while keeping first-seen order, so ["a","a","b"] is
        // stored as {"a","b"}.
        runOnUiThread { XMediatorAds.UserProperties.setCustomProperty(key, value.toSet()) }
    }

    @JvmStatic
    fun removeCustomProperty(key: String) {
        runOnUiThread { XMediatorAds.UserProperties.removeCustomProperty(key) }
    }

    @JvmStatic
    fun clearCustomProperties() {
        runOnUiThread { XMediatorAds.UserProperties.clearCustomProperties() }
    }

    @JvmStatic
    fun clearUserProperties() {
        runOnUiThread { XMediatorAds.UserProperties.clear() }
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) {
        runOnUiThread {
            XMediatorAds.setConsentInformation(consentInformation.toConsentInformation())
        }
    }

    /**
     * Same blocking contract as getUserProperties: the caller waits for the main dispatcher to
     * produce the DTO.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun getConsentInformation(): ConsentInformationDto = runBlockingMainThread {
        ConsentInformationDto.from(XMediatorAds.getConsentInformation())
    }

    @JvmStatic
    fun openDebuggerSuite(context: Context) {
        runOnUiThread {
            XMediatorAds.openDebuggingSuite(context)
        }
    }

    /**
     * Not dispatched to any executor; reads state directly on the calling thread, so it may not
     * yet reflect a startWith still queued on the UI executor.
     */
    @JvmStatic
    fun isInitialized(): Boolean {
        return XMediatorAds.isInitialized()
    }

    /**
     * Returns as soon as the block is queued; exceptions thrown inside it do not reach the caller.
     */
    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute(block)
    }

    /**
     * Used only for delivering initialization results.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute(block)
    }

    // Runs the block on the main dispatcher and blocks the caller until it returns.
    private fun <T> runBlockingMainThread(block: () -> T): T =
        runBlocking(mainContext) { block() }

    /**
     * The message is tagged with the INIT category so it appears alongside other initialization
     * logs.
     */
    private fun logUnityVersion(unityVersion: String) {
        XMediatorLogger.info(Category("INIT")) { "Game engine name: Unity | Game engine version: $unityVersion" }
    }

}
