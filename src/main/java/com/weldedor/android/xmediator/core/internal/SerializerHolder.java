/*
 * Hands out the shared SerializedRecordSerializer instance as the KSerializer for
 * SerializedRecord.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder {
	public final KSerializer<SerializedRecord> serializer() {
		return SerializedRecordSerializer.INSTANCE;
	}
}
