package com.weldedor.android.xmediator.core.internal;

/**
 * Value object of timeouts; equality and hash cover all three fields.
 */
public final class InitParams {
   public final long initTimeout;
   public final long auctionTimeout;
   public final long pacingSleepDuration;

   public InitParams(long initTimeout, long auctionTimeout, long pacingSleepDuration) {
      super();
      this.initTimeout = initTimeout;
      this.auctionTimeout = auctionTimeout;
      this.pacingSleepDuration = pacingSleepDuration;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("InitParams(initTimeout=")
              .append(this.initTimeout)
              .append(", auctionTimeout=")
              .append(this.auctionTimeout)
              .append(", pacingSleepDuration=");
      return StringBuilderHelper.appendLongAndChar(builder, this.pacingSleepDuration, ')');
   }

   @Override
   public final int hashCode() {
      // Standard 31-based combination: ((h(init) * 31 + h(auction)) * 31) + h(pacing).
      int result = Long.hashCode(this.initTimeout) * 31;
      int combined = (result + Long.hashCode(this.auctionTimeout)) * 31;
      return Long.hashCode(this.pacingSleepDuration) + combined;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof InitParams)) {
         return false;
      } else {
         InitParams params = (InitParams)other;
         if (this.initTimeout != params.initTimeout) {
            return false;
         } else if (this.auctionTimeout != params.auctionTimeout) {
            return false;
         } else {
            return this.pacingSleepDuration == params.pacingSleepDuration;
         }
      }
   }
}
