/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * only the members this app calls, kept plain.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/** What a line chart draws of one data set. */
public interface ILineDataSet {
    List<Entry> getEntries();
    String getLabel();
    int getColor();
    int getCircleColor();
    int getFillColor();
    boolean isDrawFilledEnabled();
    boolean isDrawValuesEnabled();
    int getValueTextColor();
    float getValueTextSize();
    Typeface getValueTypeface();
    IValueFormatter getValueFormatter();
}
