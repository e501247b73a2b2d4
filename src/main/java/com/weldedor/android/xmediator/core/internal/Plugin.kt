/*
 * Immutable description of a plugin: its id, name, implementing class name, parameters, init
 * timeout and type. Instances are values: two plugins are equal only when all six fields match,
 * and the hash combines the same six fields in the same order, so plugins work as set members or
 * map keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.plugin.PluginType

class Plugin(
    val pluginId: String,
    val pluginName: String,
    val pluginClassName: String,
    val pluginParams: Map<String, Any?>,
    val initTimeout: Long,
    val pluginType: PluginType
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Plugin) return false
        if (this.pluginId != other.pluginId) return false
        if (this.pluginName != other.pluginName) return false
        if (this.pluginClassName != other.pluginClassName) return false
        // This uses Map equality, so two maps with the same entries compare equal whatever their
        // implementation or iteration order. Null values take part like any other value.
        if (this.pluginParams != other.pluginParams) return false
        if (this.initTimeout != other.initTimeout) return false
        if (this.pluginType != other.pluginType) return false
        return true
    }

    /**
     * Any new field must be added here and in equals in the same way, or equal plugins could hash
     * differently.
     */
    override fun hashCode(): Int {
        var result = pluginId.hashCode()
        result = 31 * result + pluginName.hashCode()
        result = 31 * result + pluginClassName.hashCode()
        result = 31 * result + pluginParams.hashCode()
        result = 31 * result + initTimeout.hashCode()
        result = 31 * result + pluginType.hashCode()
        return result
    }

    override fun toString(): String {
        // The labels are shortened, for example "classname" for pluginClassName.
        return "Plugin(" +
            "id=$pluginId, " +
            "name=$pluginName, " +
            "classname=$pluginClassName, " +
            "params=$pluginParams, " +
            "initTimeout=$initTimeout, " +
            "type=$pluginType" +
            ")"
    }
}
