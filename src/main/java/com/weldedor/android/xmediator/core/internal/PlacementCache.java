/*
 * Caches one waterfall response per placement, each with its own TTL in the same units as
 * clock.now(). A response is kept only for placements that have a TTL, so setTtl must come before
 * putResponse. Each read checks the response's age against the TTL and drops it once it is too
 * old.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.concurrent.ConcurrentHashMap;

public final class PlacementCache implements EventListener2 {
   public final ConcurrentHashMap responses = new ConcurrentHashMap();
   public final ConcurrentHashMap ttls = new ConcurrentHashMap();
   public final Clock clock = new UptimeClock();

   public void clear() {
      XMediatorLogger.INSTANCE.debug_brL6HTI(RequestCacheLogs.category, () -> "Clearing cache repository");
      this.responses.clear();
      this.ttls.clear();
   }

   /**
    * A non-null ttl adds or replaces the TTL and keeps any stored response. A null ttl evicts both
    * entries, but only if the placement had a TTL.
    */
   public void setTtl(PlacementCacheKey key, Long ttl) {
      if (ttl != null) {
         XMediatorLogger.INSTANCE.debug_brL6HTI(RequestCacheLogs.category, () -> "Saving ttl " + ttl + " for placement " + key);
         this.ttls.put(key, ttl);
      } else if (this.ttls.containsKey(key)) {
         XMediatorLogger.INSTANCE.debug_brL6HTI(RequestCacheLogs.category, () -> "Removing cache for placement " + key + " because ttl is null");
         this.responses.remove(key);
         this.ttls.remove(key);
      }
   }

   public WaterfallResponseDto getResponse(PlacementCacheKey key) {
      Long ttl = (Long)this.ttls.get(key);
      if (ttl != null) {
         long ttlValue = ttl;
         WaterfallResponseDTOCacheable cached = (WaterfallResponseDTOCacheable)this.responses.get(key);
         if (cached == null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(RequestCacheLogs.category, () -> "Cache empty for placement " + key);
            return null;
         } else {
            long elapsed = this.clock.now() - cached.getTimestamp();
            // The boundary counts as expired: stored at 1000 with a TTL of 5000 and read at 6000
            // gives an elapsed time of 5000, so null is returned.
            if (elapsed >= ttlValue) {
               XMediatorLogger.INSTANCE.debug_brL6HTI(RequestCacheLogs.category, () -> "Cache expired for placement " + key + " " + elapsed + " >= " + ttlValue);
               // Only the response is removed and the TTL stays, so the next putResponse caches
               // again.
               this.responses.remove(key);
               return null;
            } else {
               XMediatorLogger.INSTANCE.debug_brL6HTI(RequestCacheLogs.category, () -> "Returning cached response for placement " + key);
               return cached.getWaterfall();
            }
         }
      } else {
         XMediatorLogger.INSTANCE.debug_brL6HTI(RequestCacheLogs.category, () -> "Cache empty for placement " + key);
         return null;
      }
   }

   /**
    * Without a TTL the response is silently dropped. With one, it replaces any earlier response
    * and its age starts from now.
    */
   public void putResponse(PlacementCacheKey key, WaterfallResponseDto response) {
      if ((Long)this.ttls.get(key) != null) {
         XMediatorLogger.INSTANCE.debug_brL6HTI(RequestCacheLogs.category, () -> "Saving response for placement " + key);
         this.responses.put(key, new WaterfallResponseDTOCacheable(response, this.clock.now()));
      }

   }
}
