/*
 * Lets Gson deserialize JSON into a map from string keys to MediationNetworkMappingSerializable
 * while keeping the generic types at runtime.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable
import com.google.gson.reflect.TypeToken

internal class MediationNetworkMappingTypeToken :
    TypeToken<Map<String, MediationNetworkMappingSerializable>>()
