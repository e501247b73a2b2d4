package com.weldedor.android.xmediator.core.internal;

/**
 * Subscribe to events in a collection of placement instance pairs.
 * This interface should be implemented by classes that are interested in receiving notifications
 * when placement instance pairs are added, removed, or expired from the collection.
 */
public interface EntryListener {

    /**
     * Called when a new placement instance pair is added to the collection.
     *
     * @param pair the {@link PlacementInstancePair} that has been added
     */
    default void onAdded(PlacementInstancePair pair) {
        // Override this method to handle the addition of a new placement instance pair
    }

    /**
     * Called when a placement instance pair is removed from the collection.
     *
     * @param pair the {@link PlacementInstancePair} that has been removed
     */
    default void onRemoved(PlacementInstancePair pair) {
        // Override this method to handle the removal of a placement instance pair
    }

    /**
     * Called when a placement instance pair is expired.
     *
     * @param pair the expired {@link PlacementInstancePair}
     */
    default void onExpired(PlacementInstancePair pair) {
        // Override this method to handle the expiration of a placement instance pair
    }

}
