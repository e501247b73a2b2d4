/*
 * Sets up the ad quality service when its toggle is on. The implementation class named in the
 * configuration is created by reflection, and its params are extended with user and test settings.
 * The service is then initialized with a copy of the configuration that carries those params. The
 * service and its name are published to AdQualityServiceProvider only after initialize returns, so
 * a failed instantiation leaves the provider untouched.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdQualityServiceInitializer(private val delegate: AdQualityDelegate) {

    suspend fun initialize(
        context: Context,
        configuration: AdQualityServiceConfiguration,
        holder: UserPropertiesHolder
    ) {
        if (!XMediatorToggles.isAdQualityEnabled) return
        val className = configuration.className
        // Instantiate the configured service implementation via reflection.
        val service = try {
            // This needs a no-argument constructor. A missing class, an unusable constructor or a
            // class of the wrong type throws, logs at info level and ends the method.
            Class.forName(className).getDeclaredConstructor().newInstance() as AdQualityService
        } catch (e: Exception) {
            XMediatorLogger.info(Category(InitLogCategory.CATEGORY)) {
                "Failed to initialize AdQualityService: ${e.message}"
            }
            return
        }
        // This works on a copy, so configuration.params is not changed. Later writes override keys
        // that came from the configuration: for example, an existing "test" entry becomes "true"
        // when test mode is forced.
        val mergedParams = configuration.params.toMutableMap().apply {
            val userProperties: UserProperties = holder.userProperties.get()
            MapSanitizer.enableAdapterToggles(this)
            if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
                this["adapter_user_custom_properties"] = userProperties.customProperties.all
            }
            userProperties.userId?.let { this["adapter_user_id"] = it }
            if (delegate.isTestModeForced()) {
                this["test"] = "true"
            }
        }
        service.initialize(
            context,
            AdQualityServiceConfiguration(
                name = configuration.name,
                className = configuration.className,
                params = mergedParams,
                initTimeout = configuration.initTimeout
            )
        )
        AdQualityServiceProvider.service = service
        AdQualityServiceProvider.name = configuration.name
        XMediatorLogger.info(Category(InitLogCategory.CATEGORY)) {
            "AdQualityService initialized: ${configuration.className}"
        }
    }
}
