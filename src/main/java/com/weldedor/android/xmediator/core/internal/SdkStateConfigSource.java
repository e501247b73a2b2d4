package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import kotlin.jvm.functions.Function0;

public final class SdkStateConfigSource {
	/**
	 * Reads the toggle on every invocation, so changes to the toggle show up without rebuilding
	 * this object.
	 */
	public final Function0 configParamsSupplier = new Function0<String>() {
		@Override
		public String invoke() {
			return readSdkStateConfigParams();
		}
	};

	/** The emitter config string of the sdk_state_emitter__cfg__ toggle, or null without one. */
	public final String read() {
		return (String) configParamsSupplier.invoke();
	}

	public static final String readSdkStateConfigParams() {
		return XMediatorToggles.INSTANCE.getSdkStateEmitterConfigParams();
	}
}
