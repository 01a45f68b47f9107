/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * only the members this app calls, kept plain.
 */
package com.github.mikephil.charting.components;

/** The chart's description text; this app only turns it off, and the stand-in draws none. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
}
