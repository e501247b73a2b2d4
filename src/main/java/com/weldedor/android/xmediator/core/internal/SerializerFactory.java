/*
 * kotlinx.serialization serializer for AppInfoLogDto with eight elements at fixed indices 0 to 7.
 * deserialize reads the elements either in one fixed pass or by a loop over the indices the
 * decoder reports. While it reads, it builds a bitmask of the fields it has seen and passes that
 * to the DTO constructor with the values. serialize writes all eight in index order, and
 * childSerializers lists the serializer for each index in the same order.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class SerializerFactory implements GeneratedSerializer {
    public static final SerializerFactory INSTANCE = new SerializerFactory();
    /**
     * The 8 is the element count; addElement calls must add exactly that many.
     */
    public static final PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("com.drabenex.xmediator.core.infrastructure.dto.AppInfoLogDTO", INSTANCE, 8);

    static {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        // Call order sets indices 0 to 7, which deserialize, serialize and childSerializers all
        // rely on; reordering one place alone would misread fields. The false marks each element
        // as not optional.
        pluginGeneratedSerialDescriptor.addElement("app_key", false);
        pluginGeneratedSerialDescriptor.addElement("app_version", false);
        pluginGeneratedSerialDescriptor.addElement("bundle_id", false);
        pluginGeneratedSerialDescriptor.addElement("platform", false);
        pluginGeneratedSerialDescriptor.addElement("sdk_version", false);
        pluginGeneratedSerialDescriptor.addElement("client_version", false);
        pluginGeneratedSerialDescriptor.addElement("test", false);
        pluginGeneratedSerialDescriptor.addElement("verbose", false);

    }

    @Override
    public final Object deserialize(Decoder decoder) {
        decoder.getClass();

        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);

        // Bit n is set once element n is read, e.g. only app_key and test present gives 1 | 64 =
        // 65.
        int i = 0;
        String appKey = null;
        String appVersion = null;
        String bundleId = null;
        String platform = null;
        String sdkVersion = null;
        String str = null;
        // Absent elements keep these defaults: null for strings, false for the two booleans.
        boolean zDecodeBooleanElement = false;
        boolean zDecodeBooleanElement2 = false;

        // decodeSequentially returning true means the format promises every element in index
        // order, so the else branch reads them directly with no index loop.
        if (!compositeDecoderBeginStructure.decodeSequentially()) {
            boolean z2 = true;
            while (z2) {
                // Returns the index of the next element present in the input, in any order, or -1
                // once the structure ends.
                int iDecodeElementIndex = compositeDecoderBeginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);

                switch (iDecodeElementIndex) {
                    case -1:
                        z2 = false;
                        break;
                    case 0:
                        appKey = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
                        i |= 1;
                        break;
                    case 1:
                        appVersion = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 1);
                        i |= 2;
                        break;
                    case 2:
                        bundleId = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 2);
                        i |= 4;
                        break;
                    case 3:
                        platform = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 3);
                        i |= 8;
                        break;
                    case 4:
                        sdkVersion = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 4);
                        i |= 16;
                        break;
                    case 5:
                        // Nullable element: the input may hold null here, and the current value is
                        // passed as the old value for the decoder to update.
                        str = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 5, StringSerializer.INSTANCE, str);
                        i |= 32;
                        break;
                    case 6:
                        zDecodeBooleanElement = compositeDecoderBeginStructure.decodeBooleanElement(pluginGeneratedSerialDescriptor, 6);
                        i |= 64;
                        break;
                    case 7:
                        zDecodeBooleanElement2 = compositeDecoderBeginStructure.decodeBooleanElement(pluginGeneratedSerialDescriptor, 7);
                        i |= 128;
                        break;
                    default:
                        // Any index outside 0 to 7 is rejected rather than skipped.
                        throw new UnknownFieldException(iDecodeElementIndex);
                }
            }
        } else {
            appKey = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
            appVersion = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 1);
            bundleId = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 2);
            platform = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 3);
            sdkVersion = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 4);
            str = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 5, StringSerializer.INSTANCE, null);
            zDecodeBooleanElement = compositeDecoderBeginStructure.decodeBooleanElement(pluginGeneratedSerialDescriptor, 6);
            zDecodeBooleanElement2 = compositeDecoderBeginStructure.decodeBooleanElement(pluginGeneratedSerialDescriptor, 7);
            // 255 is all eight bits set, marking every field as read.
            i = 255;

        }
        // Closes the structure after all elements are read so the decoder can finish consuming it.
        compositeDecoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);

        // The mask goes first so the DTO constructor receives which fields were actually read.
        return new AppInfoLogDto(i, appKey, appVersion, bundleId, platform, sdkVersion, str, zDecodeBooleanElement, zDecodeBooleanElement2);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // Throws ClassCastException for any object that is not an AppInfoLogDto.
        AppInfoLogDto appInfoLogDTO = (AppInfoLogDto) obj;
        encoder.getClass();
        appInfoLogDTO.getClass();

        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder compositeEncoderBeginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);

        compositeEncoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, appInfoLogDTO.appKey);
        compositeEncoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 1, appInfoLogDTO.appVersion);
        compositeEncoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 2, appInfoLogDTO.bundleId);
        compositeEncoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 3, appInfoLogDTO.platform);
        compositeEncoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 4, appInfoLogDTO.sdkVersion);
        // Only clientVersion goes through the nullable string serializer, so it is the only
        // element written as null.
        compositeEncoderBeginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 5, StringSerializer.INSTANCE, appInfoLogDTO.clientVersion);
        compositeEncoderBeginStructure.encodeBooleanElement(pluginGeneratedSerialDescriptor, 6, appInfoLogDTO.test);
        compositeEncoderBeginStructure.encodeBooleanElement(pluginGeneratedSerialDescriptor, 7, appInfoLogDTO.verbose);

        compositeEncoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;

        // Order must match the descriptor indices: five strings, a nullable string at index 5,
        // then two booleans.
        return new KSerializer[]{stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BooleanSerializer.INSTANCE, BooleanSerializer.INSTANCE};

    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // There are no type parameters; the default implementation returns an empty array.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
