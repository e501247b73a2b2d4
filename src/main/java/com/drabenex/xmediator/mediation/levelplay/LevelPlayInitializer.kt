/*
 * Brings up the LevelPlay SDK and reports each outcome as an Either instead of throwing.
 * initialize parses the raw map, then initLevelPlay runs a fixed sequence: SDK presence check,
 * toggles, consent, a one-time impression handler, the optional test suite, adapter disabling, the
 * callback-based init, and finally segments. wrapCallback turns the listener-based LevelPlay.init
 * into a suspending call that the listener resumes. The success listener records lastAppKey, which
 * isInitialized compares against later to detect a request for a second key.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.levelplay.utils.AdapterDisabler
import com.drabenex.xmediator.mediation.levelplay.utils.LevelPlayConsentUtils
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import java.lang.ref.WeakReference

internal object LevelPlayInitializer {

    /**
     * Set only in onInitSuccess, so after a failed init it stays null and a later call may retry
     * with any key.
     */
    private var lastAppKey: String? = null

    /**
     * Guards registration across repeated initLevelPlay calls; it is set even if the SDK init that
     * follows fails.
     */
    private var impressionDataHandlerRegistered = false

    /**
     * With lastAppKey "A" and params key "B" this gives ReInitialization; with "A" and "A" it
     * gives success(true); with no successful init yet it gives success(false).
     */
    fun isInitialized(initParams: LevelPlayInitParams): Either<AdapterLoadError, Boolean> {
        if (lastAppKey?.takeIf { it != initParams.appKey } != null)
            return error(AdapterLoadError.ReInitialization)
        return success(lastAppKey != null)
    }

    suspend fun initialize(
        params: Map<String, Any?>,
        activity: WeakReference<Activity>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Unit> {
        val initParams = LevelPlayInitParams.createFrom(params)
        return when (initParams) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initLevelPlay(initParams.value, activity, applicationContext)
        }
    }

    fun updateUserId(userId: String) {
        XMediatorLogger.debug(debugCategory) { "Updating user id to: $userId" }
        LevelPlay.setDynamicUserId(userId)
    }

    private suspend fun initLevelPlay(
        initParams: LevelPlayInitParams,
        activity: WeakReference<Activity>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Unit> {
        val initChecker = IronSourceSdkInitChecker.checkInit(this::class.java)
        if (initChecker is Either.Error) {
            return error(initChecker.error)
        }

        XMediatorLogger.info(debugCategory) { "Initializing SDK with params: $initParams" }

        // Must run before setTestSuite, which reads enableIntegrationTestSuite from the toggles
        // filled here.
        LevelPlayToggles.readFrom(initParams, applicationContext)

        // Consent is applied before LevelPlay.init so the SDK starts with it.
        LevelPlayConsentUtils.setupConsentBeforeInit(initParams.consent)

        if (!impressionDataHandlerRegistered) {
            LevelPlayImpressionDataHandler.register()
            impressionDataHandlerRegistered = true
        }

        setTestSuite(applicationContext)

        val sdkInit = initializeLevelPlaySdk(applicationContext, initParams, activity)
        if (sdkInit is Either.Error) {
            return error(sdkInit.error)
        }

        // Reached only after the init listener reported success, so segments are never configured
        // on a failed init.
        LevelPlaySegmentSetter.configure(initParams.userCustomProperties)

        return success(Unit)
    }

    private suspend fun initializeLevelPlaySdk(
        applicationContext: Context,
        initParams: LevelPlayInitParams,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> = wrapCallback { continuation ->
        disableAdapters(initParams)

        // Falls back to the application context when the activity has already been garbage
        // collected.
        initializeSdk(activity.get() ?: applicationContext, initParams.appKey, initParams.userId, continuation)
    }

    private fun initializeSdk(
        context: Context,
        appKey: String,
        userId: String?,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
    ) {
        val startTime = SystemClock.elapsedRealtime()

        // The user id goes both to setDynamicUserId and to the init request; a null id leaves both
        // untouched.
        val initRequestBuilder = LevelPlayInitRequest.Builder(appKey)
        if (userId != null) {
            LevelPlay.setDynamicUserId(userId)
            initRequestBuilder.withUserId(userId)
        }
        val initRequest = initRequestBuilder.build()

        LevelPlay.init(
            context,
            initRequest,
            object : LevelPlayInitListener {
                override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                    // Recorded before resuming, so isInitialized sees the key as soon as the
                    // suspended caller continues.
                    lastAppKey = appKey
                    LevelPlayInitializer.logInitLatency(startTime)
                    XMediatorLogger.info(Category.levelPlay) { "LevelPlay SDK initialized with appKey: $appKey" }
                    safeContinuation.resume(success(Unit))
                }

                override fun onInitFailed(error: LevelPlayInitError) {
                    XMediatorLogger.error(Category.levelPlay) { "LevelPlay SDK failed to initialize: $error" }
                    // The SDK's own error detail is only logged; callers receive the generic
                    // Initialization error.
                    safeContinuation.resume(error(AdapterLoadError.Initialization))
                }
            },
        )
    }

    fun logInitLatency(startTime: Long) {
        // elapsedRealtime is monotonic milliseconds, so a start of 1000 and a callback at 1350
        // logs init_latency 350.
        val latency = SystemClock.elapsedRealtime() - startTime
        XMediatorLogger.info(metricsCategory) {
            /* language=JSON */ """{"mediator":"LevelPlay","init_latency":$latency}"""
        }
    }

    private fun setTestSuite(applicationContext: Context) {
        if (LevelPlayToggles.enableIntegrationTestSuite) {
            LevelPlay.validateIntegration(applicationContext)
            LevelPlay.setMetaData("is_test_suite", "enable")
        }
    }

    private fun disableAdapters(params: LevelPlayInitParams) {
        // Both conditions are required; a disabled list without the permission flag is ignored.
        // This runs inside wrapCallback, before LevelPlay.init.
        if (params.adaptersCanBeDisabled && params.adaptersDisabled != null) {
            XMediatorLogger.debug(Category.levelPlay) { "disabling adapters: ${params.adaptersDisabled}" }

            AdapterDisabler.disableAdapters(params.adaptersDisabled)
        }
    }
}
