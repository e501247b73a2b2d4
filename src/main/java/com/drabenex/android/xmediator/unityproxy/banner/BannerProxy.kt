/*
 * Keeps a registry of banners keyed by random UUID strings so callers can drive each banner
 * through a plain string handle. Both create overloads build a banner from the factory, forward
 * the creation arguments, store it and return its key. Every other call looks the key up and does
 * nothing, or reports not ready, when the key is unknown. A handle is usable from create until
 * destroy, which drops it from the registry.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID
import kotlin.jvm.JvmStatic

object BannerProxy {
    /**
     * Entries stay here from create until destroy, keyed by the returned identifier.
     */
    private val banners = mutableMapOf<String, Banner>()

    /**
     * Each create call invokes this to obtain a new Banner instance.
     */
    private var createBanner: () -> Banner = { Banner() }

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        position: Int,
        test: Boolean,
        verbose: Boolean,
        listener: UnityBannerListener,
    ): String {
        val banner = createBanner()
        banner.create(activity, placementId, size, position, listener)
        // A random UUID gives each call a distinct key, even when two banners share a placementId.
        val identifier = UUID.randomUUID().toString()
        banners[identifier] = banner
        return identifier
    }

    /**
     * Same registration flow as the overload above, but the banner is created with x and y
     * coordinates instead of a position value.
     */
    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        x: Int,
        y: Int,
        test: Boolean,
        verbose: Boolean,
        listener: UnityBannerListener,
    ): String {
        val banner = createBanner()
        banner.create(activity, placementId, size, x, y, listener)
        val identifier = UUID.randomUUID().toString()
        banners[identifier] = banner
        return identifier
    }

    @JvmStatic
    fun isReady(instanceId: String): Boolean = banners[instanceId]?.isReady ?: false

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        banners[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun setPosition(instanceId: String, x: Int, y: Int) {
        banners[instanceId]?.setPosition(x, y)
    }

    @JvmStatic
    fun setAdSpace(instanceId: String, adSpace: String?) {
        banners[instanceId]?.setAdSpace(adSpace)
    }

    @JvmStatic
    fun show(instanceId: String) {
        banners[instanceId]?.show()
    }

    @JvmStatic
    fun show(instanceId: String, x: Int, y: Int) {
        banners[instanceId]?.show(x, y)
    }

    @JvmStatic
    fun show(instanceId: String, position: Int) {
        banners[instanceId]?.show(position)
    }

    @JvmStatic
    fun hide(instanceId: String) {
        banners[instanceId]?.hide()
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing before destroying means later calls with this id find nothing and become
        // no-ops.
        banners.remove(instanceId)?.destroy()
    }
}
