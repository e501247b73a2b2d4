/*
 * Gives callers the shared SerializablePayloadSerializer as the KSerializer for
 * SerializablePayload.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlinx.serialization.KSerializer;

public final class SerializablePayloadCompanion {
    public final KSerializer<SerializablePayload> serializer() {
        return SerializablePayloadSerializer.INSTANCE;
    }
}
