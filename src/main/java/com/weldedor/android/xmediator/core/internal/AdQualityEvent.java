package com.weldedor.android.xmediator.core.internal;

/**
 * Named entry carrying a label and its waterfall.
 */
public final class AdQualityEvent extends NamedEntry {
    public final String label;
    public final Waterfall2 waterfall;

    public AdQualityEvent(String name, String label, Waterfall2 waterfall) {
        super(name);

        this.label = label;
        this.waterfall = waterfall;
    }
}
