package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.listeners.ShowListener;

/**
 * A loaded ad that can report a better ad loaded after it: onEvent registers the listener told of
 * each new load, close detaches it.
 */
public interface AdEventListener {
   void onEvent(AdLoadedListener listener);

   void close();

   /**
    * The app's show listener, for ads that report shows of their own; others ignore it.
    */
   default void setToken(ShowListener token) {
   }
}
