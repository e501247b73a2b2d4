/*
 * Keeps a thread-safe set of comparable values and can trim it down to its highest values.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class SortedListenerSet<T extends Comparable<? super T>> implements CacheStore {
   public final String key;
   public final CopyOnWriteArraySet<T> values;

   public SortedListenerSet(String key) {
      this.key = key;
      this.values = new CopyOnWriteArraySet<>();
   }

   public List<T> sortedValues() {
      Comparable[] array = (Comparable[])this.values.toArray(new Comparable[0]);
      // Each call returns a fresh snapshot sorted from highest to lowest.
      return (List<T>) CollectionsKt.toList(ArraysKt.sortedDescending(array));
   }

   /** Removes the lowest values beyond maxSize and returns them. */
   public List<T> removeOversized(int maxSize) {
      // For {5,3,9,1} with maxSize 2, the sorted list is [9,5,3,1] and [3,1] is removed and
      // returned. A maxSize at or above the size removes nothing, and a negative maxSize makes
      // subList throw.
      List<T> sorted = sortedValues();
      List<T> removed = sorted.subList(Math.min(maxSize, sorted.size()), sorted.size());
      this.values.removeAll(removed);
      return removed;
   }
}
