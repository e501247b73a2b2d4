/*
 * Keeps a read-only map of named values, and has a Builder that collects them. The Builder copies
 * its initial map into a LinkedHashMap, so insertion order is kept and the caller's map is left
 * untouched. Each add call overwrites a name already present. build copies the map again, so later
 * Builder changes never reach a CustomProperties already built. Equality and hashing depend only
 * on the map's contents.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * Named values of the types the backend takes: Boolean, Int, Long, Float, Double, String and
 * Set<String>. Built with [Builder] or [buildCustomProperties].
 */
public class CustomProperties internal constructor(
    private val properties: Map<String, Any>,
) {
    public constructor() : this(emptyMap())

    /**
     * Returns the stored map without copying it.
     */
    public val all: Map<String, Any> get() = properties

    override fun equals(other: Any?): Boolean = other is CustomProperties && other.properties == properties

    override fun hashCode(): Int = properties.hashCode()

    override fun toString(): String = "CustomProperties($properties)"

    public class Builder(initial: Map<String, Any> = emptyMap()) {
        private val properties = LinkedHashMap(initial)

        public fun addBoolean(name: String, value: Boolean): Builder = put(name, value)
        public fun addInt(name: String, value: Int): Builder = put(name, value)
        public fun addLong(name: String, value: Long): Builder = put(name, value)
        public fun addFloat(name: String, value: Float): Builder = put(name, value)
        public fun addDouble(name: String, value: Double): Builder = put(name, value)
        public fun addString(name: String, value: String): Builder = put(name, value)
        /**
         * The set is copied with toSet, so later changes to the caller's set do not leak in.
         */
        public fun addStringSet(name: String, value: Set<String>): Builder = put(name, value.toSet())

        public fun remove(name: String): Builder = apply { properties.remove(name) }

        public fun build(): CustomProperties = CustomProperties(LinkedHashMap(properties))

        private fun put(name: String, value: Any): Builder = apply { properties[name] = value }
    }
}

/**
 * Runs block on a fresh, empty Builder and returns the result of its build.
 */
public fun buildCustomProperties(block: CustomProperties.Builder.() -> Unit): CustomProperties =
    CustomProperties.Builder().apply(block).build()
