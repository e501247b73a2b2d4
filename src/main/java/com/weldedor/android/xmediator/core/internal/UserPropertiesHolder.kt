/*
 * Holds the current UserProperties in an AtomicReference. Every change builds a new value from the
 * current one and swaps it in with compareAndSet. Each public method hands a companion-object
 * transform to updateUserProperties. Custom-property edits are first wrapped by
 * applyCustomPropertiesUpdate into such a transform. updateUserProperties then logs the result and
 * passes its user id to the MediationManager. Most transforms carry the existing attribution over.
 * putCustomProperties instead merges its values into the attribution and leaves customProperties
 * as they were.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.mediation.MediationManager
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.toCustomPropertyValue
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

internal class UserPropertiesHolder(private val mediation: MediationManager) {
  /**
   * Shared state that is only ever replaced whole, through updateUserProperties. Readers get
   * whichever snapshot was last swapped in.
   */
  val userProperties = AtomicReference(UserProperties())

  /**
   * Clears the user id, install date, purchase summary and custom properties, while the
   * attribution survives.
   */
  fun resetUserProperties(): UserProperties = updateUserProperties(clearAllProperties)

  /**
   * Empties only the custom properties and keeps every other field and the attribution.
   */
  fun clearCustomProperties(): UserProperties = updateUserProperties(withEmptyCustomProperties)

  fun withUserId(userId: String?): UserProperties = updateUserProperties(copyWithUserId(userId))

  fun withInstallDate(installDate: Date?): UserProperties =
    updateUserProperties(copyWithInstallDate(installDate))

  fun withPurchaseSummary(purchaseSummary: InAppPurchaseSummary?): UserProperties =
    updateUserProperties(copyWithPurchaseSummary(purchaseSummary))

  /** Replaces all properties with [properties]; an attribution already held is kept if it brings none. */
  fun update(properties: UserProperties): UserProperties = updateUserProperties { mergeAttribution(properties, this) }

  /**
   * The typed setters and removeCustomProperty each edit a builder seeded from the current custom
   * properties, so keys they do not name are kept.
   */
  fun setBooleanProperty(name: String, value: Boolean): UserProperties =
    updateCustomProperties(addBooleanProperty(name, value))

  fun setIntProperty(name: String, value: Int): UserProperties =
    updateCustomProperties(addIntProperty(name, value))

  fun setLongProperty(name: String, value: Long): UserProperties =
    updateCustomProperties(addLongProperty(name, value))

  fun setDoubleProperty(name: String, value: Double): UserProperties =
    updateCustomProperties(addDoubleProperty(name, value))

  fun setStringProperty(name: String, value: String): UserProperties =
    updateCustomProperties(addStringProperty(name, value))

  fun setStringSetProperty(name: String, value: Set<String>): UserProperties =
    updateCustomProperties(addStringSetProperty(name, value))

  fun removeCustomProperty(name: String): UserProperties =
    updateCustomProperties(removeProperty(name))

  /**
   * Applies the same transform as update, but discards the resulting properties instead of
   * returning them.
   */
  fun mergeUserProperties(properties: UserProperties) {
    updateUserProperties { mergeAttribution(properties, this) }
  }

  /**
   * Callers can run several builder edits in one swap instead of one swap per property.
   */
  fun updateCustomProperties(
    block: CustomProperties.Builder.() -> Unit,
  ): UserProperties = updateUserProperties(applyCustomPropertiesUpdate(block))

  fun putCustomProperties(props: Map<String, @JvmSuppressWildcards Any?>) {
    // Each value is converted with toCustomPropertyValue. mapValues keeps exactly the keys of
    // props.
    val properties: Map<String, Any> = props.mapValues { (_, value) -> toCustomPropertyValue(value) }

    // An empty map causes no swap, no log entry and no user id notification.
    if (properties.isEmpty()) return
    updateUserProperties(applyCustomProperties(properties))
  }

  /**
   * Reads the current value, applies block, and retries whenever another thread swapped in a
   * different value meanwhile. Because of this, block can run more than once and must build its
   * result only from its receiver.
   */
  private fun updateUserProperties(block: UserProperties.() -> UserProperties): UserProperties {
    // Declared lateinit because it is assigned inside the loop but read after it.
    lateinit var updatedProperties: UserProperties

    do {
      val currentProperties = userProperties.get()
      updatedProperties = currentProperties.block()
    } while (!userProperties.compareAndSet(currentProperties, updatedProperties))

    // The log entry and the user id notification follow every successful swap, even when the id
    // did not change.
    XMediatorLogger.info(Category.userProperties) { describeUpdate(updatedProperties) }
    mediation.onUserIdChanged(updatedProperties.userId)
    return updatedProperties
  }

  private companion object {
    /**
     * Called with the incoming properties as receiver and the current ones as it. When the
     * incoming object has no attribution, it takes the current one. That incoming object, mutated
     * in place, is what gets stored.
     */
    val mergeAttribution: UserProperties.(UserProperties) -> UserProperties = {
      if (attribution == null) attribution = it.attribution
      this
    }

    val clearAllProperties: UserProperties.() -> UserProperties = {
      UserProperties(
        userId = null,
        installDate = null,
        purchaseSummary = null,
        customProperties = CustomProperties(),
      ).also { user ->
        // Preserve existing attribution.
        user.attribution = attribution
      }
    }

    val withEmptyCustomProperties: UserProperties.() -> UserProperties = {
      UserProperties(
        userId = userId,
        installDate = installDate,
        purchaseSummary = purchaseSummary,
        customProperties = CustomProperties(),
      ).also { it.attribution = attribution } // Preserve existing attribution.
    }

    /**
     * The copy helpers each replace one field and pass the rest through, reusing the same
     * customProperties instance and copying the attribution reference.
     */
    fun copyWithUserId(userId: String?): UserProperties.() -> UserProperties = {
      UserProperties(
        userId = userId,
        installDate = installDate,
        purchaseSummary = purchaseSummary,
        customProperties = customProperties,
      ).also { it.attribution = attribution } // Preserve existing attribution.
    }

    fun copyWithInstallDate(installDate: Date?): UserProperties.() -> UserProperties = {
      UserProperties(
        userId = userId,
        installDate = installDate,
        purchaseSummary = purchaseSummary,
        customProperties = customProperties,
      ).also { it.attribution = attribution } // Preserve existing attribution.
    }

    fun copyWithPurchaseSummary(
      purchaseSummary: InAppPurchaseSummary?,
    ): UserProperties.() -> UserProperties = {
      UserProperties(
        userId = userId,
        installDate = installDate,
        purchaseSummary = purchaseSummary,
        customProperties = customProperties,
      ).also { it.attribution = attribution } // Preserve existing attribution.
    }

    fun addBooleanProperty(
      name: String,
      value: Boolean,
    ): CustomProperties.Builder.() -> Unit = { addBoolean(name, value) }

    fun addIntProperty(name: String, value: Int): CustomProperties.Builder.() -> Unit = {
      addInt(
        name,
        value,
      )
    }

    fun addLongProperty(name: String, value: Long): CustomProperties.Builder.() -> Unit = {
      addLong(
        name,
        value,
      )
    }

    fun addDoubleProperty(name: String, value: Double): CustomProperties.Builder.() -> Unit = {
      addDouble(
        name,
        value,
      )
    }

    fun addStringProperty(
      name: String,
      value: String,
    ): CustomProperties.Builder.() -> Unit = { addString(name, value) }

    fun addStringSetProperty(
      name: String,
      value: Set<String>,
    ): CustomProperties.Builder.() -> Unit = { addStringSet(name, value) }

    fun removeProperty(name: String): CustomProperties.Builder.() -> Unit = { remove(name) }

    /**
     * Seeds a builder with the current custom properties' entries, runs the edit on it, and builds
     * the new custom properties from the result.
     */
    fun applyCustomPropertiesUpdate(
      block: CustomProperties.Builder.() -> Unit,
    ): UserProperties.() -> UserProperties = {
      val builder = CustomProperties.Builder(customProperties.all)
      builder.block()
      UserProperties(
        userId = userId,
        installDate = installDate,
        purchaseSummary = purchaseSummary,
        customProperties = builder.build(),
      ).also { it.attribution = attribution } // Preserve existing attribution.
    }

    /**
     * Merges the given properties over the current attribution properties into a new attribution
     * [CustomProperties] set.
     *
     * If custom property keys collide, the value of the latest update will be added to the set. For
     * example, "source=test; raw=test" += "source=user" -> "source=user; raw=test".
     */
    fun applyCustomProperties(
      props: Map<String, Any>,
    ): UserProperties.() -> UserProperties = {
      UserProperties(
        userId = userId,
        installDate = installDate,
        purchaseSummary = purchaseSummary,
        customProperties = customProperties,
      ).also { userProperties ->
        val attributionProps = attribution?.all ?: emptyMap()

        // Merge Attribution + Custom props.
        val allProps = attributionProps + props

        // A fresh builder is used, so the new attribution contains only allProps. The custom
        // properties above are reused unchanged.
        val newProperties = CustomProperties.Builder()
        // Values are re-added by runtime type. A set keeps only its String elements, so setOf("x",
        // 3) becomes {"x"). Any other type is stored as its toString() text.
        allProps.forEach { (name, value) ->
          when (value) {
            is String -> newProperties.addString(name, value)
            is Boolean -> newProperties.addBoolean(name, value)
            is Int -> newProperties.addInt(name, value)
            is Long -> newProperties.addLong(name, value)
            is Double -> newProperties.addDouble(name, value)
            is Set<*> -> newProperties.addStringSet(
              name,
              value.filterIsInstance<String>().toSet(),
            )
            else -> newProperties.addString(name, value.toString())
          }
        }
        // Written only on the new copy, so the snapshot still held by the reference is untouched
        // until compareAndSet succeeds.
        userProperties.attribution = newProperties.build()
      }
    }

    fun describeUpdate(updatedProperties: UserProperties): String =
      "Update userProperties: $updatedProperties"
  }
}
