/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * only the members this app calls, kept plain.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Draws a line per data set in its colour, its values beside the points and the x labels. */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBorders;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        LineData data = getData();
        // With no data this stub draws nothing, while the library writes its no-data text.
        if (data == null) return;

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        if (!Float.isNaN(axisLeft.getAxisMinimum())) minY = axisLeft.getAxisMinimum();
        else minY -= (maxY - minY) * axisLeft.getSpaceBottom() / 100f;
        if (maxY <= minY) maxY = minY + 1;
        if (maxX <= minX) maxX = minX + 1;

        float labelSize = dp(10);
        boolean labelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float left = dp(16), right = getWidth() - dp(16);
        float top = dp(16) + (labelsOnTop ? labelSize * 1.5f : 0);
        float bottom = getHeight() - dp(8) - (labelsOnTop ? 0 : labelSize * 1.5f);

        paint.setTextAlign(Paint.Align.CENTER);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        // The stub draws no y-axis labels and no grid lines for either axis, and it ignores
        // isDrawGridLinesEnabled; the library draws both by default.
        if (xAxis.isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(labelSize);
            float y = labelsOnTop ? top - labelSize / 2 : bottom + labelSize * 1.3f;
            // The stub writes one label at each whole step from minX, for example at 0, 1 and 2
            // when x runs from 0 to 2.5; the library spaces its labels by its own label count.
            for (float x = minX; x <= maxX; x++) {
                canvas.drawText(xAxis.getFormattedLabel(x), left + (x - minX) / (maxX - minX) * (right - left), y, paint);
            }
        }

        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            Path line = new Path();
            List<Entry> entries = set.getEntries();
            for (int j = 0; j < entries.size(); j++) {
                float px = left + (entries.get(j).getX() - minX) / (maxX - minX) * (right - left);
                float py = bottom - (entries.get(j).getY() - minY) / (maxY - minY) * (bottom - top);
                if (j == 0) line.moveTo(px, py); else line.lineTo(px, py);
            }
            if (set.isDrawFilledEnabled() && !entries.isEmpty()) {
                Path fill = new Path(line);
                fill.lineTo(left + (entries.get(entries.size() - 1).getX() - minX) / (maxX - minX) * (right - left), bottom);
                fill.lineTo(left + (entries.get(0).getX() - minX) / (maxX - minX) * (right - left), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(60);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2));
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setTypeface(set.getValueTypeface());
            for (Entry e : entries) {
                float px = left + (e.getX() - minX) / (maxX - minX) * (right - left);
                float py = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, dp(3), paint);
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler)
                            : String.valueOf(e.getY());
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(text, px, py - dp(6), paint);
                }
            }
        }
    }
}
