package com.drabenex.xmediator.core.domain.plugin

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Global registry for plugin services (analytics and MMP).
 * Plugins register their services here and core code retrieves them from it.
 *
 * Uses a string-key Set to guarantee idempotency: the same (PluginType, className)
 * pair is never added twice.
 */
object PluginServiceProvider {

    /** "ROLE:fully.qualified.ClassName" keys for idempotent registration. */
    private val registeredKeys = Collections.newSetFromMap(java.util.concurrent.ConcurrentHashMap<String, Boolean>())

    /**
     * Copy-on-write lists let concurrent readers iterate snapshots while registration adds
     * entries.
     */
    private val mmpServices = CopyOnWriteArrayList<MMPService>()

    private val analyticsServices = CopyOnWriteArrayList<AnalyticsService>()

    /**
     * Register a plugin service for a role. See [PluginType] for available roles.
     *
     * Idempotent: if the same service (class) is already registered for the same role,
     * the call is silently ignored.
     *
     * @param service The service instance to register.
     * @param type The role this service fulfills.
     */
    internal fun register(
        service: Any,
        type: PluginType,
    ) {
        // The runtime class name is used, so two instances of the same class count as one
        // registration per role.
        val className = service.javaClass.name
        val key = "${type.name}:$className"

        // Idempotent: skip if this exact (role, class) pair is already registered
        if (!registeredKeys.add(key)) return

        // The key is recorded before the type check, so a service whose class does not implement
        // the role interface is dropped yet still blocks later registrations of that class for
        // that role until reset.
        when (type) {
            PluginType.MMP -> (service as? MMPService)?.let { mmpServices.add(it) }
            PluginType.ANALYTICS -> (service as? AnalyticsService)?.let { analyticsServices.add(it) }
        }
    }

    /** Returns all registered MMP services. */
    internal fun allMmp(): List<MMPService> = mmpServices.toList()

    /** Returns all registered analytics services. */
    internal fun allAnalytics(): List<AnalyticsService> = analyticsServices.toList()

    /**
     * Resets the plugin service cache and clears all registered services.
     */
    internal fun reset() {
        // Keys are cleared along with the lists so the same classes can register again afterwards.
        registeredKeys.clear()
        mmpServices.clear()
        analyticsServices.clear()
    }
}
