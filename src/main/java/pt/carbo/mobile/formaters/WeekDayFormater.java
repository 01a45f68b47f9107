/*
 * Maps axis values to seven fixed labels by upper bound: anything up to 1 gets the first label,
 * 1.5 gets the second, 7 gets the seventh, and values above 7 get an empty string.
 */
package pt.carbo.mobile.formaters;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class WeekDayFormater implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        return value <= 1 ? "Dom" :
                value <= 2 ? "Seg" :
                value <= 3 ? "Ter" :
                value <= 4 ? "Qua" :
                value <= 5 ? "Qui" :
                value <= 6 ? "Sex" :
                value <= 7 ? "Sab" : "";
    }
}
