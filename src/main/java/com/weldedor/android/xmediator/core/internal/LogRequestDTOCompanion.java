/*
 * Gives access to the shared kotlinx serializer object for LogRequestDTO.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlinx.serialization.KSerializer;

public final class LogRequestDTOCompanion {
    public final KSerializer<LogRequestDTO> serializer() {
        return LogRequestDTOSerializer.INSTANCE;
    }
}
