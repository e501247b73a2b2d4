/*
 * Tracks which instance currently uses each preloaded ad key and holds that instance by weak
 * reference, so a holder that was garbage-collected frees its key. Both methods are synchronized,
 * so each check and update of an entry happens as one step. For example, A acquires "k" and gets
 * true, B then gets false, and B releasing "k" changes nothing; once A releases, B can acquire.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class PreloadedAdRegistry {
    public final ConcurrentHashMap inUseAds = new ConcurrentHashMap();

    public final synchronized boolean tryAcquire(String key, Object instance) {
        WeakReference weakReference = (WeakReference) this.inUseAds.get(key);
        // An entry whose referent has been collected counts as free and is overwritten below.
        if (weakReference != null && weakReference.get() != null) {
            return false;
        }
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.maxTag, () -> addedMessage(key));
        this.inUseAds.put(key, new WeakReference(instance));
        return true;
    }

    public final synchronized void release(String key, Object instance) {
        WeakReference weakReference;
        if (this.inUseAds.containsKey(key) && (weakReference = (WeakReference) this.inUseAds.get(key)) != null) {
            Object obj = weakReference.get();
            // Only the current holder can release a key; if the referent was collected, the stale
            // entry stays and tryAcquire will replace it.
            if (obj != null && obj.equals(instance)) {
                XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.maxTag, () -> removedMessage(key));
                this.inUseAds.remove(key);
            }
        }
    }

    public static final String addedMessage(String key) {
        return "MaxPreloadedAd: Instance Key: " + key + " added in use";
    }

    public static final String removedMessage(String key) {
        return "MaxPreloadedAd: Instance Key: " + key + " removed";
    }
}
