package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.appopen.FullscreenAppOpenAdapter

/** Unity serves app-open placements with its fullscreen ad: the same load, show and callbacks. */
internal class UnityAppOpenAdapter(fullscreen: UnityFullscreenAdapter) : FullscreenAppOpenAdapter(fullscreen)
