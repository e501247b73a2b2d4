/*
 * Turns an Android NetworkInfo into connection properties. The network type, and for type 0 also
 * the subtype, selects a ConnectionType, and ConnectionTypeProperties converts that into the
 * returned map. A null NetworkInfo yields the UNAVAILABLE properties, and any type or subtype not
 * listed falls back to MOBILE_UNKNOWN.
 */
package com.weldedor.android.xmediator.core.internal;

import android.net.NetworkInfo;

import java.util.Map;

public abstract class NetworkTypeMapper {

	public static Map toNetworkTypeMap(NetworkInfo networkInfo) {
		// A null input is mapped to UNAVAILABLE instead of being dereferenced; this is the only
		// path that returns UNAVAILABLE.
		if (networkInfo == null) {
			return ConnectionTypeProperties.toConnectionProperties(ConnectionType.UNAVAILABLE);
		}

		ConnectionType connectionType;
		switch (networkInfo.getType()) {
			case 0:
				// For type 0 the subtype picks the generation. For example, subtype 13 gives
				// MOBILE_4G, 20 gives MOBILE_5G, and 3 gives MOBILE_3G.
				switch (networkInfo.getSubtype()) {
					case 0:
						connectionType = ConnectionType.MOBILE_UNKNOWN;
						break;
					case 1:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 2:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 3:
						connectionType = ConnectionType.MOBILE_3G;
						break;
					case 4:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 5:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 6:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 7:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 8:
						connectionType = ConnectionType.MOBILE_3G;
						break;
					case 9:
						connectionType = ConnectionType.MOBILE_3G;
						break;
					case 10:
						connectionType = ConnectionType.MOBILE_3G;
						break;
					case 11:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 12:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 13:
						connectionType = ConnectionType.MOBILE_4G;
						break;
					case 14:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 15:
						connectionType = ConnectionType.MOBILE_3G;
						break;
					case 16:
						connectionType = ConnectionType.MOBILE_2G;
						break;
					case 17:
						connectionType = ConnectionType.MOBILE_3G;
						break;
					// Subtype 18 under type 0 is reported as WIFI rather than as a mobile
					// generation.
					case 18:
						connectionType = ConnectionType.WIFI;
						break;
					case 20:
						connectionType = ConnectionType.MOBILE_5G;
						break;
					// Subtypes that are not listed, such as 19 or anything above 20, become
					// MOBILE_UNKNOWN, just as subtype 0 does.
					default:
						connectionType = ConnectionType.MOBILE_UNKNOWN;
						break;
				}
				break;
			// Type 1 maps straight to WIFI without looking at the subtype.
			case 1:
				connectionType = ConnectionType.WIFI;
				break;
			// Every other type value is reported as MOBILE_UNKNOWN.
			default:
				connectionType = ConnectionType.MOBILE_UNKNOWN;
				break;
		}
		return ConnectionTypeProperties.toConnectionProperties(connectionType);
	}

}
