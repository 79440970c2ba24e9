package com.romainpiel.shimmer;

public final class R {

    /**
     * Attributes that can be used with a ShimmerView.
     * <p/>
     * <p>Includes the following attributes:</p>
     * <p/>
     * <table>
     * <colgroup align="left" />
     * <tr><th>Attribute</th></tr>
     * <tr><td><code>{@link R.styleable#ShimmerView_reflectionColor com.romainpiel.shimmer:reflectionColor}</code></td></tr>
     * </table>
     *
     * @see R.styleable#ShimmerView_reflectionColor
     */
    public static final class styleable {
        /**
         * Holds the one styleable attribute id for ShimmerView. ShimmerView_reflectionColor
         * indexes into this array, so the two must change together.
         */
        public static final int[] ShimmerView = new int[]{2130772475};

        /**
         * Index of the reflectionColor attribute in {@link #ShimmerView}.
         */
        public static final int ShimmerView_reflectionColor = 0;
    }
}
