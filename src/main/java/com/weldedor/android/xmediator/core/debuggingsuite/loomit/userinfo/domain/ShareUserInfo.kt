/*
 * Builds the JSON shape used to share user info, with Gson key names fixed by SerializedName so
 * renaming a property does not change the output. Both constructors are private, so instances come
 * only from the from factories. The outer factory copies fields from UserInfoUI and turns its
 * consent information into ConsentShareInfo. ConsentShareInfo is null when no consent flag is set.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoUI

internal class ShareUserInfo private constructor(
    @SerializedName("xifa") val xifa: String?,
    @SerializedName("userId") val userId: String?,
    @SerializedName("idfa") val idfa: String?,
    @SerializedName("consentInfomation") val consentInfomation: ConsentShareInfo?,
    @SerializedName("debugSetting") val debugSetting: String?
) {
    class ConsentShareInfo private constructor(
        @SerializedName("hasUserConsent") val hasUserConsent: Boolean?,
        @SerializedName("doNotSell") val doNotSell: Boolean?,
        @SerializedName("isChildDirected") val isChildDirected: Boolean?,
    ) {
        companion object {

            /**
             * Returns null only when all three flags are null. With Gson's default settings the
             * consent key is then left out of the JSON, not written as an empty object. If any
             * single flag is set, all three are copied, nulls included.
             */
            fun from(consentInformation: ConsentInformation): ConsentShareInfo? {
                if (consentInformation.hasUserConsent == null &&
                    consentInformation.doNotSell == null &&
                    consentInformation.isChildDirected == null
                ) {
                    return null
                }
                return ConsentShareInfo(
                    hasUserConsent = consentInformation.hasUserConsent,
                    doNotSell = consentInformation.doNotSell,
                    isChildDirected = consentInformation.isChildDirected
                )
            }
        }
    }

    companion object {
        /**
         * The ifa value is written under the "idfa" key. The spelling "consentInfomation" is part
         * of the output format, so changing it changes the shared JSON.
         */
        fun from(userInfo: UserInfoUI): ShareUserInfo =
            ShareUserInfo(
                xifa = userInfo.xIfa,
                userId = userInfo.userId,
                idfa = userInfo.ifa,
                consentInfomation = ConsentShareInfo.from(userInfo.consentInformation),
                debugSetting = userInfo.debugSetting
            )
    }
}
