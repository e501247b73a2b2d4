// Stand-in for a MAX banner's view configuration (adaptive type and width).
package com.applovin.mediation;

/**
 * Public final fields here replace the getters the MAX class exposes.
 */
public final class MaxAdViewConfiguration {
    public enum AdaptiveType { ANCHORED, INLINE, NONE }

    public final AdaptiveType adaptiveType;
    public final int adaptiveWidth;

    private MaxAdViewConfiguration(Builder builder) { adaptiveType = builder.adaptiveType; adaptiveWidth = builder.adaptiveWidth; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private AdaptiveType adaptiveType = AdaptiveType.NONE;
        private int adaptiveWidth = -1;

        public Builder setAdaptiveType(AdaptiveType type) { adaptiveType = type; return this; }
        public Builder setAdaptiveWidth(int width) { adaptiveWidth = width; return this; }
        public MaxAdViewConfiguration build() { return new MaxAdViewConfiguration(this); }
    }
}
