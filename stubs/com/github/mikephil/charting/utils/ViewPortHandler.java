/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * only the members this app calls, kept plain.
 */
package com.github.mikephil.charting.utils;

/** Handed to value formatters; this stand-in keeps no view-port state. */
public class ViewPortHandler {
}
