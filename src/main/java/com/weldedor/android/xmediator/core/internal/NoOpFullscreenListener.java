/*
 * Startable whose start and stop both do nothing.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NoOpFullscreenListener implements Startable {
   @Override
   public final void start() {
   }

   @Override
   public final void stop() {
   }
}
