// Stand-in for MPAndroidChart's chart description. The stand-in chart draws no description, so
// the setting is accepted and has no effect.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
