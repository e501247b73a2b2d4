/*
 * kotlinx.serialization serializer for LogRequestDTO with three required elements: app, device and
 * logs, at indices 0, 1 and 2. Serialization always writes all three. Deserialization either reads
 * them in order or loops over element indices, and records each element it sees in a bitmask that
 * is passed to the LogRequestDTO constructor together with the values.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import kotlin.Lazy;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class LogRequestDTOSerializer implements GeneratedSerializer<LogRequestDTO> {
    /**
     * Created first in the static block because the descriptor's constructor needs this instance.
     */
    public static final LogRequestDTOSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        INSTANCE = new LogRequestDTOSerializer();
        // The element count of 3 must equal the number of addElement calls that follow, and the
        // names set the element indices 0, 1 and 2.
        PluginGeneratedSerialDescriptor serialDescriptorGenerated = new PluginGeneratedSerialDescriptor("com.drabenex.xmediator.core.infrastructure.dto.LogRequestDTO", INSTANCE, 3);
        // false marks the element as not optional.
        serialDescriptorGenerated.addElement("app", false);
        serialDescriptorGenerated.addElement("device", false);
        serialDescriptorGenerated.addElement("logs", false);
        descriptor = serialDescriptorGenerated;
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        // Order must match the element indices; the logs serializer comes from the DTO's lazily
        // held array at index 2.
        return new KSerializer[]{SerializerFactory.INSTANCE, DeviceInfoLogDtoSerializer.INSTANCE, (KSerializer) LogRequestDTO.childSerializers[2].getValue()};
    }

    public LogRequestDTO deserialize(Decoder decoder) {
        AppInfoLogDto app = null;
        DeviceInfoLogDto device;
        List logs;
        int mask;
        PluginGeneratedSerialDescriptor serialDesc = descriptor;
        CompositeDecoder composite = decoder.beginStructure(serialDesc);
        Lazy[] childSerializers = LogRequestDTO.childSerializers;
        // In sequential mode the format supplies every element in index order, so all three are
        // read directly and the mask is 7 (binary 111).
        if (composite.decodeSequentially()) {
            app = (AppInfoLogDto) composite.decodeSerializableElement(serialDesc, 0, SerializerFactory.INSTANCE, null);
            device = (DeviceInfoLogDto) composite.decodeSerializableElement(serialDesc, 1, DeviceInfoLogDtoSerializer.INSTANCE, null);
            logs = (List) composite.decodeSerializableElement(serialDesc, 2, (DeserializationStrategy) childSerializers[2].getValue(), null);
            mask = 7;
        } else {
            boolean decoding = true;
            mask = 0;
            device = null;
            logs = null;
            // decodeElementIndex returns -1 once no elements remain, which ends the loop.
            while (decoding) {
                int index = composite.decodeElementIndex(serialDesc);
                if (index != -1) {
                    if (index == 0) {
                        // The previous value is passed in so that a repeated element is handed
                        // what was decoded before.
                        app = (AppInfoLogDto) composite.decodeSerializableElement(serialDesc, 0, SerializerFactory.INSTANCE, app);
                        // Bits are app = 1, device = 2 and logs = 4; for example, reading only app
                        // and logs gives a mask of 5.
                        mask |= 1;
                    } else if (index == 1) {
                        device = (DeviceInfoLogDto) composite.decodeSerializableElement(serialDesc, 1, DeviceInfoLogDtoSerializer.INSTANCE, device);
                        mask |= 2;
                    } else {
                        if (index != 2) {
                            // Any index outside 0 to 2 is rejected.
                            throw new UnknownFieldException(index);
                        }
                        logs = (List) composite.decodeSerializableElement(serialDesc, 2, (DeserializationStrategy) childSerializers[2].getValue(), logs);
                        mask |= 4;
                    }
                } else {
                    decoding = false;
                }
            }
        }
        // endStructure must follow the last element read in either branch.
        composite.endStructure(serialDesc);
        return new LogRequestDTO(mask, app, device, logs);
    }

    public void serialize(Encoder encoder, LogRequestDTO value) {
        PluginGeneratedSerialDescriptor serialDesc = descriptor;
        CompositeEncoder composite = encoder.beginStructure(serialDesc);
        Lazy[] childSerializers = LogRequestDTO.childSerializers;
        // Elements are written in index order with the same serializers used for reading.
        composite.encodeSerializableElement(serialDesc, 0, SerializerFactory.INSTANCE, value.app);
        composite.encodeSerializableElement(serialDesc, 1, DeviceInfoLogDtoSerializer.INSTANCE, value.device);
        composite.encodeSerializableElement(serialDesc, 2, (SerializationStrategy) childSerializers[2].getValue(), value.logs);
        composite.endStructure(serialDesc);
    }

    @Override
    public KSerializer<?>[] typeParametersSerializers() {
        // Delegates to the library's default implementation.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
