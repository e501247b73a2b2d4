/*
 * Exposes user-property reads and writes to SDK callers and funnels each write through one
 * coroutine scope into the internal holder. A write call logs itself, launches a coroutine, lets
 * the holder apply the change, and passes whatever the holder returns to HealthCheck. get() skips
 * the scope and reads the holder's current value on the caller's thread, so it is not ordered with
 * writes still queued. The scope is the only state this class owns.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.UserPropertiesHolder

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Public facade over UserPropertiesHolder. Every setter logs the call and then applies the change
 * on Dispatchers.IO, one change at a time in call order, reporting the updated properties to
 * HealthCheck as coming from the simplified SDK interface.
 */
class UserPropertiesService internal constructor(private val userProperties: UserPropertiesHolder) {
    /**
     * limitedParallelism(1) lets at most one launched block run at a time, in submission order.
     * With plain Dispatchers.IO, setUserId("a") then setUserId("b") could run on two threads and
     * leave "a" as the final value.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    fun setUserId(userId: String?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setUserId $userId" }
        // The call returns before the change is made, because the holder is only touched inside
        // the coroutine.
        scope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.withUserId(userId))
        }
    }

    fun get(): UserProperties {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.get" }
        // This read is synchronous and bypasses the scope, so it can miss setters still queued.
        // For example, setUserId("x") followed at once by get() may still show the old id.
        return userProperties.userProperties.get()
    }

    fun clear() {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.clear" }
        // The reset shares the setters' queue, so a clear() issued after setUserId is applied
        // after that id is set, not alongside it.
        scope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.resetUserProperties())
        }
    }

    fun setInstallDate(installDate: Date?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setInstallDate $installDate" }
        scope.launch {
            // A null date is forwarded unchanged; what null means is left to the holder.
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.withInstallDate(installDate = installDate))
        }
    }

    fun setPurchaseSummary(purchaseSummary: InAppPurchaseSummary?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setPurchaseSummary $purchaseSummary" }
        scope.launch {
            HealthCheck.userPropertiesChanged(
                SdkInterface.Simplified,
                userProperties.withPurchaseSummary(purchaseSummary = purchaseSummary)
            )
        }
    }

    fun setCustomProperty(name: String, value: Boolean) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Boolean) $name=$value" }
        scope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.setBooleanProperty(name, value))
        }
    }

    /**
     * The overload is picked by the argument's compile-time type. setCustomProperty("level", 5)
     * binds here, while setCustomProperty("level", 5L) binds to the Long version, so the same
     * number can reach different holder setters.
     */
    fun setCustomProperty(name: String, value: Int) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Int) $name=$value" }
        scope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.setIntProperty(name, value))
        }
    }

    fun setCustomProperty(name: String, value: Long) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Long) $name=$value" }
        scope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.setLongProperty(name, value))
        }
    }

    fun setCustomProperty(name: String, value: String) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(String) $name=$value" }
        scope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.setStringProperty(name, value))
        }
    }

    fun setCustomProperty(name: String, value: Double) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Double) $name=$value" }
        scope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.setDoubleProperty(name, value))
        }
    }

    fun setCustomProperty(name: String, value: Set<String>) {
        // The set appears in the log through its toString, for example tags=[a, b].
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Set<String>) $name=$value" }
        scope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.setStringSetProperty(name, value))
        }
    }

    fun clearCustomProperties() {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.clearCustomProperties" }
        scope.launch {
            // This calls a different holder method than clear(); which fields each one resets is
            // decided by the holder.
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.clearCustomProperties())
        }
    }

    fun removeCustomProperty(name: String) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.removeCustomProperty $name" }
        scope.launch {
            // The name is not checked here. Removing a name that was never set still sends a
            // HealthCheck report with whatever the holder returns.
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties.removeCustomProperty(name))
        }
    }
}
