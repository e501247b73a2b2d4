// Stand-in for the ironSource SDK's error type (com.ironsource.mediationsdk.logger): code and message.
package com.ironsource.mediationsdk.logger

class IronSourceError(val errorCode: Int, val errorMessage: String) {
    override fun toString(): String = "IronSourceError($errorCode, $errorMessage)"
}
