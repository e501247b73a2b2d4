/*
 * Holds the user info values for display as strings plus consent data, with a factory for the
 * placeholder state.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation

data class UserInfoUI(
	val ifa: String,
	val xIfa: String,
	val userId: String,
	val consentInformation: ConsentInformation,
	val debugSetting: String,
) {
	companion object {
		/**
		 * Every text field reads N/D, and both consent values are null.
		 */
		internal fun noData(): UserInfoUI {
			return UserInfoUI(
				ifa = "N/D",
				xIfa = "N/D",
				userId = "N/D",
				consentInformation = ConsentInformation(null, null),
				debugSetting = "N/D",
			)
		}
	}
}
