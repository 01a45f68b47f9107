/*
 * Labels chart values with one decimal in the default locale, so 3.26 becomes "3.3", and leaves
 * zero or negative values blank.
 */
package pt.carbo.mobile.formaters;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Classe para formatar os valores das barras nos graficos
 */

public class FloatValuesFormater implements IValueFormatter{

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return value > 0 ? String.format("%.1f", value) : "";
    }
}
