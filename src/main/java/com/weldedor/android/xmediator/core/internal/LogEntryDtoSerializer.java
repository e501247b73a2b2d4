/*
 * Serializes and deserializes log entry DTOs with kotlinx.serialization, following the
 * generated-serializer pattern. The static block builds one descriptor that lists six elements in
 * fixed order: timestamp, level, category, session_id, user_id and message. childSerializers,
 * serialize and deserialize all rely on that order and on element indices 0 to 5. Only user_id is
 * nullable. Deserializing records in a bit mask which elements were read and passes the mask to
 * the LogEntryDto constructor along with the values.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class LogEntryDtoSerializer implements GeneratedSerializer {
    /**
     * A shared instance is created in the static block, and the descriptor refers back to it.
     */
    public static final LogEntryDtoSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        LogEntryDtoSerializer logEntryDtoSerializer = new LogEntryDtoSerializer();
        INSTANCE = logEntryDtoSerializer;
        // The serial name and the element count of six must match the DTO. The addElement calls
        // below fill indices 0 to 5 in order, and false marks each element as not optional.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.drabenex.xmediator.core.infrastructure.dto.LogEntryDTO", logEntryDtoSerializer, 6);
        serialDescriptor.addElement("timestamp", false);
        serialDescriptor.addElement("level", false);
        serialDescriptor.addElement("category", false);
        serialDescriptor.addElement("session_id", false);
        serialDescriptor.addElement("user_id", false);
        serialDescriptor.addElement("message", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Serializers are listed by element index: index 0 is a long, index 4 is the nullable user
        // id, and the rest are strings.
        return new KSerializer[]{LongSerializer.INSTANCE, stringSerializer, stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), stringSerializer};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        decoder.getClass();
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        String userId = null;
        long timestamp;
        String level;
        String category;
        String sessionId;
        String message;
        int seenMask;
        // Formats that guarantee element order let all six elements be read in index order without
        // asking for indices.
        if (compositeDecoder.decodeSequentially()) {
            timestamp = compositeDecoder.decodeLongElement(serialDescriptor, 0);
            level = compositeDecoder.decodeStringElement(serialDescriptor, 1);
            category = compositeDecoder.decodeStringElement(serialDescriptor, 2);
            sessionId = compositeDecoder.decodeStringElement(serialDescriptor, 3);
            userId = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, null);
            message = compositeDecoder.decodeStringElement(serialDescriptor, 5);
            // 63 is binary 111111, so every element is marked as read.
            seenMask = 63;
        } else {
            timestamp = 0;
            level = null;
            category = null;
            sessionId = null;
            message = null;
            boolean decodeMore = true;
            seenMask = 0;
            // Otherwise indices arrive in any order until -1, the end marker. Each read sets the
            // bit at its index, so reading only timestamp and message gives 1 | 32 = 33.
            while (decodeMore) {
                int elementIndex = compositeDecoder.decodeElementIndex(serialDescriptor);
                switch (elementIndex) {
                    case -1:
                        decodeMore = false;
                        break;
                    case 0:
                        timestamp = compositeDecoder.decodeLongElement(serialDescriptor, 0);
                        seenMask |= 1;
                        break;
                    case 1:
                        level = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                        seenMask |= 2;
                        break;
                    case 2:
                        category = compositeDecoder.decodeStringElement(serialDescriptor, 2);
                        seenMask |= 4;
                        break;
                    case 3:
                        sessionId = compositeDecoder.decodeStringElement(serialDescriptor, 3);
                        seenMask |= 8;
                        break;
                    case 4:
                        // The earlier user id is passed as the previous value for formats that
                        // merge repeated elements.
                        userId = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, userId);
                        seenMask |= 16;
                        break;
                    case 5:
                        message = compositeDecoder.decodeStringElement(serialDescriptor, 5);
                        seenMask |= 32;
                        break;
                    default:
                        // An index outside 0 to 5 fails with UnknownFieldException.
                        throw new UnknownFieldException(elementIndex);
                }
            }
        }
        // endStructure must follow the last read so the decoder can close the structure it opened.
        compositeDecoder.endStructure(serialDescriptor);
        // Fields that were not read stay 0 or null, and the mask records which ones were read.
        return new LogEntryDto(seenMask, timestamp, level, category, sessionId, userId, message);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        LogEntryDto logEntryDto = (LogEntryDto) obj;
        encoder.getClass();
        logEntryDto.getClass();
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        compositeEncoder.encodeLongElement(serialDescriptor, 0, logEntryDto.timestamp);
        compositeEncoder.encodeStringElement(serialDescriptor, 1, logEntryDto.level);
        compositeEncoder.encodeStringElement(serialDescriptor, 2, logEntryDto.category);
        compositeEncoder.encodeStringElement(serialDescriptor, 3, logEntryDto.sessionId);
        // user_id goes through the nullable path, so a null id is encoded rather than rejected.
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, logEntryDto.userId);
        compositeEncoder.encodeStringElement(serialDescriptor, 5, logEntryDto.message);
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // The default implementation is used.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
