/*
 * Lets an adapter be handed a nullable listener for expiration notices.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

interface Expirable {
    var expirationListener: AdapterExpirationListener?
}
