/*
 * Converts DeviceInfoLogDto values to and from kotlinx.serialization formats through a fixed
 * 14-element descriptor. The static block builds the descriptor once, and childSerializers
 * supplies one serializer per element in the same index order. Index N must name the same field in
 * the descriptor, childSerializers, deserialize and serialize. deserialize reads elements into
 * locals, records which ones arrived in a bit mask, and passes both to the DeviceInfoLogDto
 * constructor. serialize always writes the nine required strings and writes the five optional
 * fields only when needed.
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

public final class DeviceInfoLogSerializer implements GeneratedSerializer {
    /**
     * Shared single instance. The descriptor is built with it as its serializer, so the static
     * block sets the two together.
     */
    public static final DeviceInfoLogSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        DeviceInfoLogSerializer deviceInfoLogSerializer = new DeviceInfoLogSerializer();
        INSTANCE = deviceInfoLogSerializer;
        // The third argument is the element count, 14. Each addElement call below takes the next
        // index from 0, so adding, removing or reordering a line shifts the indices used in every
        // method here.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.drabenex.xmediator.core.infrastructure.dto.DeviceInfoLogDTO", deviceInfoLogSerializer, 14);
        // false marks an element as required. Indices 0 to 8 are all required strings.
        pluginGeneratedSerialDescriptor.addElement("device_type", false);
        pluginGeneratedSerialDescriptor.addElement("os_version", false);
        pluginGeneratedSerialDescriptor.addElement("country", false);
        pluginGeneratedSerialDescriptor.addElement("language", false);
        pluginGeneratedSerialDescriptor.addElement("make", false);
        pluginGeneratedSerialDescriptor.addElement("model", false);
        pluginGeneratedSerialDescriptor.addElement("connection_type", false);
        pluginGeneratedSerialDescriptor.addElement("xifa", false);
        pluginGeneratedSerialDescriptor.addElement("ifa", false);
        // true marks indices 9 to 13 as optional. They pair with nullable serializers in
        // childSerializers and may be absent from the input.
        pluginGeneratedSerialDescriptor.addElement("private_dns_active", true);
        pluginGeneratedSerialDescriptor.addElement("private_dns_server", true);
        pluginGeneratedSerialDescriptor.addElement("dns_servers", true);
        pluginGeneratedSerialDescriptor.addElement("vpn_active", true);
        pluginGeneratedSerialDescriptor.addElement("installer_package", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
        // Order matches the descriptor indices: nine plain String serializers for 0 to 8, then
        // nullable Boolean, String, String, Boolean and String for 9 to 13. A mismatch would make
        // a format use the wrong serializer for an element.
        return new KSerializer<?>[]{stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(booleanSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(booleanSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        // getClass on the argument throws NullPointerException right away when decoder is null.
        decoder.getClass();
        PluginGeneratedSerialDescriptor descriptor = DeviceInfoLogSerializer.descriptor;
        // beginStructure is paired with the single endStructure call that follows both decoding
        // paths.
        CompositeDecoder decoder2 = decoder.beginStructure((SerialDescriptor)descriptor);
        String deviceType = null;
        // Bit i is set once element i has been read, so bit 0 is device_type and bit 9 (0x200) is
        // private_dns_active.
        int bitMask = 0;
        boolean decodeSequentially = decoder2.decodeSequentially();
        Boolean privateDnsActive = null;
        String osVersion = null;
        Boolean vpnActive = null;
        String installerPackage = null;
        String dnsServers = null;
        String country = null;
        String language = null;
        String make = null;
        String model = null;
        String connectionType = null;
        String xifa = null;
        String ifa = null;
        String privateDnsServer = null;
        // decodeSequentially is true only for formats that promise every element in index order.
        // In that case all 14 are read directly, without asking for indices.
        if (decodeSequentially) {
            deviceType = decoder2.decodeStringElement(descriptor, 0);
            osVersion = decoder2.decodeStringElement(descriptor, 1);
            country = decoder2.decodeStringElement(descriptor, 2);
            language = decoder2.decodeStringElement(descriptor, 3);
            make = decoder2.decodeStringElement(descriptor, 4);
            model = decoder2.decodeStringElement(descriptor, 5);
            connectionType = decoder2.decodeStringElement(descriptor, 6);
            xifa = decoder2.decodeStringElement(descriptor, 7);
            ifa = decoder2.decodeStringElement(descriptor, 8);
            // The current local, still null, is passed as the previous value the API accepts for
            // the element.
            privateDnsActive = decoder2.decodeNullableSerializableElement(descriptor, 9, BooleanSerializer.INSTANCE, privateDnsActive);
            privateDnsServer = decoder2.decodeNullableSerializableElement(descriptor, 10, StringSerializer.INSTANCE, privateDnsServer);
            dnsServers = decoder2.decodeNullableSerializableElement(descriptor, 11, StringSerializer.INSTANCE, dnsServers);
            vpnActive = decoder2.decodeNullableSerializableElement(descriptor, 12, BooleanSerializer.INSTANCE, vpnActive);
            installerPackage = decoder2.decodeNullableSerializableElement(descriptor, 13, StringSerializer.INSTANCE, installerPackage);
            // 16383 is 0x3FFF, the low 14 bits, which marks every element as present because
            // sequential mode reads all of them.
            bitMask = 16383;
        }
        else {
            boolean loop = true;
            String s;
            // Here the format reports which element comes next. Elements may arrive in any order
            // or be missing, and only the elements actually read get a bit.
            while (loop) {
                int bitMask2;
                int decodeElementIndex = decoder2.decodeElementIndex((SerialDescriptor)descriptor);
                switch (decodeElementIndex) {
                    // -1 is the format's signal that no elements remain, and it ends the loop.
                    case -1: {
                        loop = false;
                        continue;
                    }
                    case 0: {
                        s = decoder2.decodeStringElement(descriptor, 0);
                        // For example, input holding only device_type and vpn_active gives bitMask
                        // 0x1 | 0x1000 = 0x1001, and every other local stays null.
                        bitMask2 = bitMask | 0x1;
                        bitMask = bitMask2;
                        deviceType = s;
                        continue;
                    }
                    case 1: {
                        s = decoder2.decodeStringElement(descriptor, 1);
                        bitMask2 = bitMask | 0x2;
                        bitMask = bitMask2;
                        osVersion = s;
                        continue;
                    }
                    case 2: {
                        s = decoder2.decodeStringElement(descriptor, 2);
                        bitMask2 = bitMask | 0x4;
                        bitMask = bitMask2;
                        country = s;
                        continue;
                    }
                    case 3: {
                        s = decoder2.decodeStringElement(descriptor, 3);
                        bitMask2 = bitMask | 0x8;
                        bitMask = bitMask2;
                        language = s;
                        continue;
                    }
                    case 4: {
                        s = decoder2.decodeStringElement(descriptor, 4);
                        bitMask2 = bitMask | 0x10;
                        bitMask = bitMask2;
                        make = s;
                        continue;
                    }
                    case 5: {
                        s = decoder2.decodeStringElement(descriptor, 5);
                        bitMask2 = bitMask | 0x20;
                        bitMask = bitMask2;
                        model = s;
                        continue;
                    }
                    case 6: {
                        s = decoder2.decodeStringElement(descriptor, 6);
                        bitMask2 = bitMask | 0x40;
                        bitMask = bitMask2;
                        connectionType = s;
                        continue;
                    }
                    case 7: {
                        s = decoder2.decodeStringElement(descriptor, 7);
                        bitMask2 = bitMask | 0x80;
                        bitMask = bitMask2;
                        xifa = s;
                        continue;
                    }
                    case 8: {
                        s = decoder2.decodeStringElement(descriptor, 8);
                        bitMask2 = bitMask | 0x100;
                        bitMask = bitMask2;
                        ifa = s;
                        continue;
                    }
                    case 9: {
                        // For nullable elements the bit is staged in bitMask2 and OR-ed in only
                        // after decoding returns. If decoding throws, the bit is never set.
                        bitMask2 = 0x200;
                        privateDnsActive = decoder2.decodeNullableSerializableElement(descriptor, 9, BooleanSerializer.INSTANCE, privateDnsActive);
                        bitMask |= bitMask2;
                        continue;
                    }
                    case 10: {
                        bitMask2 = 0x400;
                        privateDnsServer = decoder2.decodeNullableSerializableElement(descriptor, 10, StringSerializer.INSTANCE, privateDnsServer);
                        bitMask |= bitMask2;
                        continue;
                    }
                    case 11: {
                        bitMask2 = 0x800;
                        dnsServers = decoder2.decodeNullableSerializableElement(descriptor, 11, StringSerializer.INSTANCE, dnsServers);
                        bitMask |= bitMask2;
                        continue;
                    }
                    case 12: {
                        bitMask2 = 0x1000;
                        vpnActive = decoder2.decodeNullableSerializableElement(descriptor, 12, BooleanSerializer.INSTANCE, vpnActive);
                        bitMask |= bitMask2;
                        continue;
                    }
                    case 13: {
                        bitMask2 = 0x2000;
                        installerPackage = decoder2.decodeNullableSerializableElement(descriptor, 13, StringSerializer.INSTANCE, installerPackage);
                        bitMask |= bitMask2;
                        continue;
                    }
                    default: {
                        // An index outside 0 to 13 means the format and the descriptor disagree,
                        // so decoding stops with UnknownFieldException.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
        }
        decoder2.endStructure((SerialDescriptor)descriptor);
        // Fields missing from the input are passed as null, together with the mask that records
        // which fields arrived.
        return new DeviceInfoLogDto(bitMask, deviceType, osVersion, country, language, make, model, connectionType, xifa, ifa, privateDnsActive, privateDnsServer, dnsServers, vpnActive, installerPackage);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return DeviceInfoLogSerializer.descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        // The cast throws ClassCastException for any value that is not a DeviceInfoLogDto.
        final DeviceInfoLogDto self = (DeviceInfoLogDto)value;
        // These getClass calls throw NullPointerException early for a null encoder or a null
        // value.
        encoder.getClass();
        self.getClass();
        PluginGeneratedSerialDescriptor descriptor = DeviceInfoLogSerializer.descriptor;
        CompositeEncoder encoder2 = encoder.beginStructure((SerialDescriptor)descriptor);
        // Required elements 0 to 8 are always written, in index order.
        encoder2.encodeStringElement(descriptor, 0, self.deviceType);
        encoder2.encodeStringElement(descriptor, 1, self.osVersion);
        encoder2.encodeStringElement(descriptor, 2, self.country);
        encoder2.encodeStringElement(descriptor, 3, self.language);
        encoder2.encodeStringElement(descriptor, 4, self.make);
        encoder2.encodeStringElement(descriptor, 5, self.model);
        encoder2.encodeStringElement(descriptor, 6, self.connectionType);
        encoder2.encodeStringElement(descriptor, 7, self.xifa);
        encoder2.encodeStringElement(descriptor, 8, self.ifa);
        // An optional element is written if the format asks for defaults or if the value is
        // non-null. With a format that skips defaults, a null private_dns_active is left out
        // entirely. deserialize then reads it back as null with bit 9 clear.
        if (encoder2.shouldEncodeElementDefault((SerialDescriptor)descriptor, 9) || self.privateDnsActive != null) {
            encoder2.encodeNullableSerializableElement(descriptor, 9, BooleanSerializer.INSTANCE, self.privateDnsActive);
        }
        if (encoder2.shouldEncodeElementDefault((SerialDescriptor)descriptor, 10) || self.privateDnsServer != null) {
            encoder2.encodeNullableSerializableElement(descriptor, 10, StringSerializer.INSTANCE, self.privateDnsServer);
        }
        if (encoder2.shouldEncodeElementDefault((SerialDescriptor)descriptor, 11) || self.dnsServers != null) {
            encoder2.encodeNullableSerializableElement(descriptor, 11, StringSerializer.INSTANCE, self.dnsServers);
        }
        if (encoder2.shouldEncodeElementDefault((SerialDescriptor)descriptor, 12) || self.vpnActive != null) {
            encoder2.encodeNullableSerializableElement(descriptor, 12, BooleanSerializer.INSTANCE, self.vpnActive);
        }
        if (encoder2.shouldEncodeElementDefault((SerialDescriptor)descriptor, 13) || self.installerPackage != null) {
            encoder2.encodeNullableSerializableElement(descriptor, 13, StringSerializer.INSTANCE, self.installerPackage);
        }
        encoder2.endStructure((SerialDescriptor)descriptor);
    }

    @Override
    public final KSerializer<?>[] typeParametersSerializers() {
        // Delegates to the interface's default implementation.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
