/*
 * Reads the bulk endpoint and token from server JSON via Gson and turns them into a
 * ServerConfiguration.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.config.ServerConfiguration
import com.google.gson.annotations.SerializedName

internal class ServerConfigurationDto {
    @SerializedName("bulk_endpoint")
    private var bulkEndpoint: String? = null

    @SerializedName("token")
    private var token: String? = null

    fun toServerConfiguration(): ServerConfiguration {
        // A field missing from the JSON becomes an empty string, not null.
        return ServerConfiguration(bulkEndpoint.orEmpty(), token.orEmpty())
    }
}
