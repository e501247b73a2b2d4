/*
 * Gson writes each batch entry through the attached Serializer as one flat JSON object that merges
 * the event's fields with the payload's fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * One entry of a batch request: the event's common fields and its payload's fields side by side
 * in one JSON object.
 */
@JsonAdapter(BatchItemDto.Serializer::class)
internal class BatchItemDto(
    val event: EventDto,
    val payload: AbstractBase,
) {
    /** Writes the event, then adds the payload's keys to the same object. */
    class Serializer : JsonSerializer<BatchItemDto> {
        override fun serialize(src: BatchItemDto, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val item = context.serialize(src.event).asJsonObject
            (context.serialize(src.payload) as? JsonObject)?.entrySet()?.forEach { (key, value) -> item.add(key, value) }
            return item
        }
    }
}
