/*
 * Gson deserializer for Condition that picks the parse by the object's "type" field. The field is
 * lowercased before matching, so any casing of "default" is parsed into a Condition by the
 * injected Gson, and every other type is logged and dropped.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class ConditionDeserializer(
    private val gson: Gson,
) : JsonDeserializer<Condition> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): Condition? {
        val jsonObject = json.asJsonObject
        // An absent "type" field gives null here, which falls to the skip branch. A non-object
        // element fails earlier, in asJsonObject.
        val type = jsonObject.get("type")?.asString?.lowercase()

        return when (type) {
            "default" -> gson.fromJson(jsonObject, Condition::class.java)
            else -> {
                // The element comes back as null instead of throwing, so one unknown condition
                // type is skipped without failing the whole parse.
                XMediatorLogger.debug(Category.rules) { "Unknown condition type: $type, skipping condition" }
                null
            }
        }
    }
}
