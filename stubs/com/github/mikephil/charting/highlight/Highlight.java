// Stand-in for MPAndroidChart's highlight: which entry (by x value) was picked.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;

    /**
     * The data set index is dropped, unlike the library's Highlight, which keeps it for
     * getDataSetIndex.
     */
    public Highlight(float x, int dataSetIndex) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
