// Stand-in for MPAndroidChart's easing options. The stand-in chart does not animate, so these are
// only names.
package com.github.mikephil.charting.animation;

public class Easing {

    /**
     * Holds a single option, where the library's EasingOption lists many easing curves.
     */
    public enum EasingOption {
        EaseInOutQuad
    }
}
