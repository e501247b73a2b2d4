package com.drabenex.xmediator.mediation.applovin.internal

/** What the creative classification found in a fullscreen ad's HTML (reported as cta/nxt/unk). */
enum class AdClassification { CTA, NEXT, UNKNOWN, ERROR }
