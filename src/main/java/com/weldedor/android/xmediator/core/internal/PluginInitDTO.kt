package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.google.gson.annotations.SerializedName

internal class PluginInitDTO {

    @SerializedName("id")
    private var pluginId: String? = null

    @SerializedName("name")
    private var name: String? = null

    @SerializedName("classname")
    private var className: String? = null

    @SerializedName("params")
    private var params: Map<String, Any?>? = null

    @SerializedName("init_timeout")
    private var initTimeout: Long? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginInitDTO) return false

        if (pluginId != other.pluginId) return false
        if (name != other.name) return false
        if (className != other.className) return false
        if (params != other.params) return false
        if (initTimeout != other.initTimeout) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier combination, with a null field adding 0; when all fields are
     * null the result is 0.
     */
    override fun hashCode(): Int {
        var result = pluginId?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (className?.hashCode() ?: 0)
        result = 31 * result + (params?.hashCode() ?: 0)
        result = 31 * result + (initTimeout?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PluginInitDTO(id=$pluginId, name=$name, classname=$className, params=$params, initTimeout=$initTimeout)"
    }

    /**
     * A missing init_timeout defaults to 5000; missing strings become empty, missing params an
     * empty map.
     */
    fun toDomain(pluginType: PluginType): Plugin {
        // pluginType comes from the caller, not from the JSON.
        return Plugin(
            pluginId = pluginId.orEmpty(),
            pluginName = name.orEmpty(),
            pluginClassName = className.orEmpty(),
            pluginParams = params.orEmpty(),
            initTimeout = initTimeout ?: 5000,
            pluginType = pluginType
        )
    }
}
