/*
 * Converts a session's ad repository cache status into a GeoInfo UI model of per-format counts.
 * toUiModel looks up each of nine formats by its AdFormat2 string form. It wraps a present value
 * in a CountModel, leaves an absent format null, and passes all nine in a fixed order to
 * FormatCountsModel. The result is null when the session is null or none of the nine keys has a
 * value, so callers must handle a null GeoInfo.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.LinkedHashMap;

public abstract class GeoMapper {
    /**
     * For example, a status map holding only the rew key with value 3 gives a model whose rewarded
     * slot is CountModel(3) and whose other eight are null. An empty map gives null.
     */
    public static GeoInfo toUiModel(SessionScope si) {
        // A null session yields null rather than an empty model.
        if (si == null) {
            return null;
        }

        // The session must carry a report whose cache status map is non-null; neither is checked
        // here.
        AdRepositoryReport report = si.getAdRepositoryReport();
        // Lookups are by AdFormat2.toString values, so a key spelled any other way is ignored, as
        // are keys outside the nine formats.
        LinkedHashMap<String, CountValue> counts = report.getCacheStatus();

        // Extract each field independently from the Map
        CountModel banPhone =
                counts.get(
                                AdFormat2.banPhone
                                        .toString()) !=
                        null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.banPhone
                                                .toString())
                                .value)
                        : null;

        // Each format is looked up twice, once for the null test and once for the value. A key
        // present with a null value counts as absent.
        CountModel banTablet =
                counts.get(
                                AdFormat2.banTablet
                                        .toString()) !=
                        null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.banTablet
                                                .toString())
                                .value)
                        : null;

        CountModel banMrec =
                counts.get(
                                AdFormat2.banMrec
                                        .toString()) !=
                        null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.banMrec
                                                .toString())
                                .value)
                        : null;

        CountModel banAdaptive =
                counts.get(
                                AdFormat2.banAdaptive
                                        .toString()) !=
                        null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.banAdaptive
                                                .toString())
                                .value)
                        : null;

        // The interstitial slot is read from the itt key, and rewarded below from the rew key.
        CountModel interstitial =
                counts.get(
                                AdFormat2.itt
                                        .toString()) !=
                        null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.itt
                                                .toString())
                                .value)
                        : null;

        CountModel rewarded =
                counts.get(AdFormat2.rew.toString())
                        != null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.rew
                                                .toString())
                                .value)
                        : null;

        // apo is the seventh FormatCountsModel argument, between rewarded and the two native
        // entries; constructor order must match these positions.
        CountModel apo =
                counts.get(AdFormat2.apo.toString())
                        != null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.apo
                                                .toString())
                                .value)
                        : null;

        CountModel nativeCompact =
                counts.get(
                                AdFormat2.nativeCompact
                                        .toString()) !=
                        null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.nativeCompact
                                                .toString())
                                .value)
                        : null;

        // Only when all nine lookups are null is no model built; a single present format is enough
        // for a non-null GeoInfo.
        CountModel nativeStandard =
                counts.get(
                                AdFormat2.nativeStandard
                                        .toString()) !=
                        null
                        ? new CountModel(
                        counts.get(
                                        AdFormat2.nativeStandard
                                                .toString())
                                .value)
                        : null;

        // Map to UI models
        FormatCountsModel geoConfig =
                banPhone
                        == null && banTablet == null && banMrec == null && banAdaptive == null && interstitial == null && rewarded == null && apo == null && nativeCompact == null && nativeStandard == null
                        ? null
                        : new FormatCountsModel(
                        banPhone,
                        banTablet,
                        banMrec,
                        banAdaptive,
                        interstitial,
                        rewarded,
                        apo,
                        nativeCompact,
                        nativeStandard);

        // Return GeoInfo if any data is present
        return geoConfig != null ? new GeoInfo(geoConfig) : null;
    }
}
