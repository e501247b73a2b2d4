/*
 * Builds a string-keyed map of device properties whose size grows with the requested priority.
 * Build manufacturer, model and brand are always present. Screen density, pixel size and
 * orientation are added from ordinal 2 up, and more Build fields from ordinal 3 up. Display values
 * come from the Resources captured in initialize and dropped in close, so before initialize or
 * after close they read 0 pixels and portrait. Keys are upper-case names lowered with Locale.US.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/** Holds contextual device and runtime information. */
public final class DeviceInfoProvider implements PropertiesProvider {

    @Nullable
    public Resources resources;

    @NotNull
    public final Priority defaultPriority;

    public DeviceInfoProvider() {
        this.defaultPriority = Priority.HIGH;
    }

    @Override
    @NotNull
    public final Map getProperties(@NotNull Priority priority) {
        Priority effectivePriority;

        // UNSET is resolved before any ordinal check below, so its own ordinal never decides which
        // fields appear.
        if (priority == Priority.UNSET) {
            effectivePriority = defaultPriority;
        } else {
            effectivePriority = priority;
        }

        NetworkInfoKey connectionType = NetworkInfoKey.CONNECTION_TYPE;
        // Base entries present at every priority: manufacturer, model and brand from
        // android.os.Build.
        Pair<String, String> manufacturerPair = TuplesKt.to(LocaleStrings.toLowercase(Locale.US, "HARDWARE_MANUFACTURER", Locale.US), Build.MANUFACTURER);
        String modelKey = "HARDWARE_MODEL".toLowerCase(Locale.US);
        modelKey.getClass();
        Pair<String, String> modelPair = TuplesKt.to(modelKey, Build.MODEL);
        String brandKey = "HARDWARE_BRAND".toLowerCase(Locale.US);
        brandKey.getClass();
        Map<String, String> baseMap = MapsKt.mapOf(new Pair[]{manufacturerPair, modelPair, TuplesKt.to(brandKey, Build.BRAND)});

        Resources resources = this.resources;
        int densityDpi = 0;
        int heightPixels = 0;
        int widthPixels = 0;

        // Density, height and width each re-read the field and default to 0 when resources or
        // their display metrics are missing.
        if (resources != null) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics != null) {
                densityDpi = displayMetrics.densityDpi;
            } else {
                densityDpi = 0;
            }
        }

        Resources resources2 = this.resources;
        if (resources2 != null) {
            DisplayMetrics displayMetrics2 = resources2.getDisplayMetrics();
            if (displayMetrics2 != null) {
                heightPixels = displayMetrics2.heightPixels;
            } else {
                heightPixels = 0;
            }
        }

        Resources resources3 = this.resources;
        if (resources3 != null) {
            DisplayMetrics displayMetrics3 = resources3.getDisplayMetrics();
            if (displayMetrics3 != null) {
                widthPixels = displayMetrics3.widthPixels;
            } else {
                widthPixels = 0;
            }
        }

        Map displayMap;
        // Display entries need an ordinal of at least 2; lower priorities contribute an empty map.
        if (effectivePriority.ordinal() >= 2) {
            String densityKey = "HARDWARE_DENSITY_DPI".toLowerCase(Locale.US);
            densityKey.getClass();

            Pair densityPair = TuplesKt.to(densityKey, densityDpi);

            String widthKey = "HARDWARE_PIXELS_WIDTH".toLowerCase(Locale.US);
            widthKey.getClass();
            Resources resources4 = this.resources;
            int width;
            // Width and height are swapped unless the device is in portrait orientation
            if (resources4 != null && resources4.getConfiguration().orientation != 1) {
                width = heightPixels;
            } else {
                width = widthPixels;
            }
            Pair widthPair = TuplesKt.to(widthKey, width);

            String heightKey = "HARDWARE_PIXELS_HEIGHT".toLowerCase(Locale.US);
            int height;
            heightKey.getClass();
            Resources resources5 = this.resources;
            // Uses the same orientation test as for width. For example, a landscape screen with
            // metrics 2400 wide and 1080 high reports width 1080 and height 2400.
            if (resources5 != null && resources5.getConfiguration().orientation != 1) {
                height = widthPixels;
            } else {
                height = heightPixels;
            }
            Pair heightPair = TuplesKt.to(heightKey, height);

            String orientationKey = "HARDWARE_ORIENTATION".toLowerCase(Locale.US);
            orientationKey.getClass();
            Resources resources6 = this.resources;
            String orientation;
            // Any orientation value other than 1 reports landscape, including an undefined
            // orientation. Missing resources report portrait.
            if (resources6 != null && resources6.getConfiguration().orientation != 1) {
                orientation = "landscape";
            } else {
                orientation = "portrait";
            }
            Pair orientationPair = TuplesKt.to(orientationKey, orientation);

            displayMap = MapsKt.mapOf(new Pair[]{densityPair, widthPair, heightPair, orientationPair});
        } else {
            displayMap = MapsKt.emptyMap();
        }

        // Builds a new merged map; on a key clash the right-hand entry would win, but the key sets
        // here do not overlap.
        Map combined = MapsKt.plus(baseMap, displayMap);

        // The extra Build fields need ordinal 3 or more, so ordinal 2 gets display data without
        // them.
        Map<String, String> buildMap = effectivePriority.ordinal() >= 3 ?
                MapsKt.mapOf(new Pair[]{
                    TuplesKt.to("HARDWARE_DEVICE".toLowerCase(Locale.US), Build.DEVICE),
                    TuplesKt.to("HARDWARE_BOARD".toLowerCase(Locale.US), Build.BOARD),
                    TuplesKt.to("HARDWARE_TYPE".toLowerCase(Locale.US), Build.TYPE),
                    TuplesKt.to("HARDWARE_TAGS".toLowerCase(Locale.US), Build.TAGS),
                    TuplesKt.to("HARDWARE_HOST".toLowerCase(Locale.US), Build.HOST),
                    TuplesKt.to("HARDWARE_PRODUCT".toLowerCase(Locale.US), Build.PRODUCT),
                    TuplesKt.to("HARDWARE_DISPLAY".toLowerCase(Locale.US), Build.DISPLAY),
                    TuplesKt.to("HARDWARE_HWD".toLowerCase(Locale.US), Build.HARDWARE)
                }) :
                MapsKt.emptyMap();

        return MapsKt.plus(combined, buildMap);
    }

    @Override
    public final void initialize(@NotNull Application application) {
        // Keeps the application's resources for later getProperties calls.
        this.resources = application.getResources();
    }

    @Override
    public final void close() {
        // Drops the Resources reference; later calls report zero pixels and portrait.
        this.resources = null;
    }
}
