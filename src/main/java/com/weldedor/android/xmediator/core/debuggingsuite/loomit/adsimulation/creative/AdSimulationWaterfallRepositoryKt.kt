package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative
