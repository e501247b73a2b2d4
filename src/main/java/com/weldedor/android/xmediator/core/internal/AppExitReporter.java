/*
 * Finds the host app's most recent process exit in the ActivityManager history and keeps the first
 * answer for the lifetime of this object. On the first call, selectExit has readExitInfos fetch
 * the exits, map them and optionally filter them by reason. It then picks the latest exit by
 * timestamp and stores it in cachedState. Later calls return that stored exit, whatever reasons
 * they pass. Log text is built lazily through the static describe helpers.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.os.Build;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppExitReporter implements EmptyListener {
    public final Application application;
    /**
     * Starts as UncachedExitInfo and becomes CachedExitInfo after the first selectExit. Nothing
     * resets it, and the field is not synchronized.
     */
    public ExitInfoState cachedState;
    public final String logTag;

    public AppExitReporter(Application application) {
        this.application = application;
        this.cachedState = UncachedExitInfo.INSTANCE;
        this.logTag = Category.constructor_impl("APP-EXIT-REPORTER");
    }

    public final ApplicationExitInfo2 selectExit(Set reasons) {
        ExitInfoState cached = this.cachedState;
        // Once a value is cached, the reasons argument is ignored, so a call with a different
        // filter still gets the first call's exit.
        if (cached instanceof CachedExitInfo) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(this.logTag, () -> describeCachedExit(cached));
            return ((CachedExitInfo) cached).exitInfo;
        }

        List exits = this.readExitInfos(reasons);
        XMediatorLogger.INSTANCE.debug_brL6HTI(this.logTag, () -> describeExitCount(exits));

        // Pick the exit with the latest timestamp; the first one wins on ties.
        Iterator iterator = exits.iterator();
        Object latest;
        if (!iterator.hasNext()) {
            latest = null;
        } else {
            latest = iterator.next();
            long latestTimestamp = ((ApplicationExitInfo2) latest).timestamp;
            while (iterator.hasNext()) {
                Object candidate = iterator.next();
                long candidateTimestamp = ((ApplicationExitInfo2) candidate).timestamp;
                // Strict less-than keeps the earlier element on equal timestamps. For timestamps
                // 5, 9, 7, latest moves from 5 to 9 and stays there.
                if (latestTimestamp < candidateTimestamp) {
                    latest = candidate;
                    latestTimestamp = candidateTimestamp;
                }
            }
        }
        // selected is null when readExitInfos returned an empty list, which happens before Android
        // 11 or after a read error. That null is cached too, so the read is not retried.
        ApplicationExitInfo2 selected = (ApplicationExitInfo2) latest;
        this.cachedState = new CachedExitInfo(selected);

        XMediatorLogger.INSTANCE.debug_brL6HTI(this.logTag, () -> describeSelectedExit(selected));
        return selected;
    }

    /**
     * Returns a single EMPTY placeholder when no exits match, and an empty list only when reading
     * throws or before Android 11.
     */
    public final List readExitInfos(Set reasons) {
        // Exit records exist only from Android 11 (API 30); older devices report none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return CollectionsKt.emptyList();
        }
        Object systemService = this.application.getSystemService("activity");
        // This check is outside the try, so a missing ActivityManager throws to the caller instead
        // of yielding an empty list.
        Intrinsics.checkNotNull(systemService);
        ActivityManager manager = (ActivityManager) systemService;
        try {
            // A pid of 0 and a maxNum of 0 request every recorded exit for this package, not those
            // of a single process.
            List<ApplicationExitInfo> rawExits = manager.getHistoricalProcessExitReasons(this.application.getPackageName(), 0, 0);

            // CollectionsKt.collectionSizeOrDefault only presizes the list, using rawExits' size
            // or 10 for a non-collection.
            List<ApplicationExitInfo2> allExits = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rawExits, 10));
            for (ApplicationExitInfo info : rawExits) {
                allExits.add(ExitInfoMapper.toExitInfo(info));
            }

            // A null or empty reason set means no filtering, and every mapped exit is kept.
            if (reasons != null && !reasons.isEmpty()) {
                List<ApplicationExitInfo2> filtered = new ArrayList<>();
                for (ApplicationExitInfo2 exit : allExits) {
                    if (reasons.contains(exit.reason)) {
                        filtered.add(exit);
                    }
                }

                if (filtered.isEmpty()) {
                    // Returning the placeholder instead of an empty list means selectExit caches
                    // an EMPTY exit with timestamp 0 rather than null.
                    return CollectionsKt.listOf(new ApplicationExitInfo2(ApplicationExitReason.EMPTY, 0L, null, ProcessImportance.UNKNOWN, 0, null));
                }

                return filtered;
            } else if (allExits.isEmpty()) {
                return CollectionsKt.listOf(new ApplicationExitInfo2(ApplicationExitReason.EMPTY, 0L, null, ProcessImportance.UNKNOWN, 0, null));
            } else {
                return allExits;
            }
        } catch (SecurityException e) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(this.logTag, () -> describeSecurityError(e));

            // A SecurityException is logged as a warning and treated as if no exits were recorded.
            return CollectionsKt.emptyList();
        } catch (Exception e) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(this.logTag, () -> describeUnexpectedError(e));

            return CollectionsKt.emptyList();
        }
    }

    public static final String describeCachedExit(ExitInfoState state) {
        return "Returning cached exit info: " + ((CachedExitInfo) state).exitInfo;
    }

    public static final String describeExitCount(List exits) {
        return "Found " + exits.size() + " application exits";
    }

    public static final String describeSelectedExit(ApplicationExitInfo2 exit) {
        return "Selected exit: " + exit;
    }

    public static final String describeSecurityError(SecurityException e) {
        // Appends both getMessage and getLocalizedMessage, which are the same text unless the
        // exception overrides the latter.
        return "Unable to read historical process exit reasons: " + e.getMessage() + " / " + e.getLocalizedMessage();
    }

    public static final String describeUnexpectedError(Exception e) {
        // Formatting of the exception text after the fixed prefix is left to
        // ExceptionMessageFormatter.
        return ExceptionMessageFormatter.appendMessage(e, new StringBuilder("Unexpected error reading historical process exit reasons: "));
    }
}
