// Stand-in for MPAndroidChart's legend. The stand-in chart draws no legend, so its settings are
// accepted and have no effect.
package com.github.mikephil.charting.components;

public class Legend {

    /**
     * Each enum here holds one constant, while the library's enums also offer others, such as
     * CENTER or HORIZONTAL.
     */
    public enum LegendVerticalAlignment {
        TOP
    }

    public enum LegendHorizontalAlignment {
        RIGHT
    }

    public enum LegendOrientation {
        VERTICAL
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setEnabled(boolean enabled) {
    }
}
