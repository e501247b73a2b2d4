/*
 * Holds a host app event's name, optional properties and custom flag; the standard factory stores
 * the enum's value with custom false, and the custom factory stores any name with custom true.
 */
package com.drabenex.xmediator.core.api.entities

/** An event of the host app: a standard one ([AppEventName]) or a custom one. */
public class AppEvent internal constructor(
    public val name: String,
    public val properties: CustomProperties?,
    internal val custom: Boolean?,
) {
    override fun toString(): String = "AppEvent(name=$name, properties=$properties, custom=$custom)"

    public companion object {
        @JvmStatic
        @JvmOverloads
        public fun standard(name: AppEventName, properties: CustomProperties? = null): AppEvent =
            AppEvent(name.value, properties, false)

        @JvmStatic
        @JvmOverloads
        public fun custom(name: String, properties: CustomProperties? = null): AppEvent =
            AppEvent(name, properties, true)
    }
}
