/*
 * Value object for the initialized state; its equality and hash depend only on fallbackStrategy.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Represents the initialized state, carrying its fallback strategy.
 */
public final class InitializedState extends AbstractProviderBase {
   public final FallbackStrategy fallbackStrategy;

   public InitializedState(FallbackStrategy fallbackStrategy) {
      this.fallbackStrategy = fallbackStrategy;
   }

   public String toString() {
      return "Initialized(fallbackStrategy=" + this.fallbackStrategy + ")";
   }

   public int hashCode() {
      return this.fallbackStrategy.hashCode();
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof InitializedState)) {
            return false;
         }

         InitializedState state = (InitializedState)other;
         // Compares by reference, so two states are equal only if they hold the same strategy
         // instance. This stays consistent with hashCode, which uses that instance's hash.
         if (this.fallbackStrategy != state.fallbackStrategy) {
            return false;
         }
      }

      return true;
   }
}
