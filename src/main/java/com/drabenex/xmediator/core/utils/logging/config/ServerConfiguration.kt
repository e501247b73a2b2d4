package com.drabenex.xmediator.core.utils.logging.config

/** Where the remote logger posts its batches, and the token it sends with them. */
data class ServerConfiguration(
    val endpoint: String,
    val token: String,
)
