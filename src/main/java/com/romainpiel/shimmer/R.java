package com.romainpiel.shimmer;

/**
 * The R class that an Android build makes for the shimmer library, pointing at this app's
 * ShimmerView attributes.
 */
public final class R {
    public static final class styleable {
        public static final int[] ShimmerView = com.obnonia.demogame.R.styleable.ShimmerView;
        public static final int ShimmerView_reflectionColor = com.obnonia.demogame.R.styleable.ShimmerView_reflectionColor;
    }
}
