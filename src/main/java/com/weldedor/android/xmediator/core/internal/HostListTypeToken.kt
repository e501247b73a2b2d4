/*
 * Keeps the generic type List<String> available at runtime so Gson can deserialize a JSON string
 * array.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.reflect.TypeToken

internal class HostListTypeToken : TypeToken<List<String>>()
