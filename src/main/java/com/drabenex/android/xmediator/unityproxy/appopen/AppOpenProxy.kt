/*
 * Gives Unity-facing callers static entry points, keeping each AppOpen wrapper in a map under the
 * random UUID string that create returns. Every later call passes that id. An unknown or destroyed
 * id makes queries return false and commands do nothing.
 */
package com.drabenex.android.xmediator.unityproxy.appopen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID
import kotlin.jvm.JvmStatic

object AppOpenProxy {

    /**
     * Factory that create calls once for each new instance.
     */
    private var createAppOpen: () -> AppOpen = { AppOpen() }

    private val appOpens = mutableMapOf<String, AppOpen>()

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityAppOpenListener
    ): String {
        // A fresh random UUID on each call, so two creates with the same placementId yield two
        // independent entries.
        val appOpenInstanceId = UUID.randomUUID().toString()
        val appOpen = createAppOpen()
        appOpen.create(placementId, listener)
        // The id is usable at once, but the wrapper may not yet hold its core ad until the
        // executor runs create's block.
        appOpens[appOpenInstanceId] = appOpen
        return appOpenInstanceId
    }

    @JvmStatic
    fun isReady(instanceId: String) = appOpens[instanceId]?.isReady() ?: false

    @JvmStatic
    fun isAdSpaceCapped(instanceId: String, adSpace: String): Boolean {
        return appOpens[instanceId]?.isAdSpaceCapped(adSpace) ?: false
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        appOpens[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        appOpens[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        appOpens[instanceId]?.show(activity, adSpace)
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removal comes first, so the id then behaves like an unknown one and a second destroy
        // does nothing.
        appOpens.remove(instanceId)?.destroy()
    }
}
