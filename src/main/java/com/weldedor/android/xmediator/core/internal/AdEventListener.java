package com.weldedor.android.xmediator.core.internal;

/**
 * Receives ad events; remove detaches the listener.
 */
public interface AdEventListener {
   void onEvent(AdEvent event);

   void remove();
}
