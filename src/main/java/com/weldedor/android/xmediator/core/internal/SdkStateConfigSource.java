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

	public static final String readSdkStateConfigParams() {
		return XMediatorToggles.INSTANCE.getSdkStateEmitterConfigParams$com_weldedor_android_xmediator_core();
	}
}
