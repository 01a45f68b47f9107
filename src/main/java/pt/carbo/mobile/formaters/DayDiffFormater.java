package pt.carbo.mobile.formaters;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Labels the seven-day chart's x axis: the values are day indexes 0..6, 6 being today, and each
 * is shown as the day it stands for (6 today, 5 yesterday, ...).
 */
public class DayDiffFormater implements IAxisValueFormatter {
    private static final int TODAY_INDEX = 6;

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, Math.round(value) - TODAY_INDEX);
        return new SimpleDateFormat("dd/MM").format(day.getTime());
    }
}
