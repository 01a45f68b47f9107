/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * only the members this app calls, kept plain.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** Draws slices in proportion to their values, in the data set's colours, and the centre text. */
public class PieChart extends Chart<PieData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    /** In dp. */
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    public void setCenterText(CharSequence text) { centerText = text; invalidate(); }
    public CharSequence getCenterText() { return centerText; }
    /** In dp. */
    public void setCenterTextSize(float size) { centerTextSize = size; }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - dp(4);
        if (radius <= 0) return;

        // Unlike the library, which writes only its no-data text when data is null, this stub
        // still draws the hole and the centre text below.
        PieData data = getData();
        if (data != null) {
            PieDataSet set = data.getDataSet();
            List<PieEntry> entries = set.getEntries();
            float total = 0;
            for (PieEntry e : entries) total += e.getValue();

            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = rotationAngle;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < entries.size() && total > 0; i++) {
                PieEntry e = entries.get(i);
                float sweep = e.getValue() / total * 360f;
                if (sweep > 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor(i));
                    canvas.drawArc(oval, angle, sweep, true, paint);
                    // The stub makes the gap by stroking a white outline over each slice's edges,
                    // where the library cuts the gap between the slices.
                    if (set.getSliceSpace() > 0) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(dp(set.getSliceSpace()));
                        paint.setColor(Color.WHITE);
                        canvas.drawArc(oval, angle, sweep, true, paint);
                    }
                    // The stub writes only entry labels and never a slice's value, even when the
                    // data set's isDrawValuesEnabled is true; the library writes values by
                    // default.
                    if (drawEntryLabels && e.getLabel() != null) {
                        double middle = Math.toRadians(angle + sweep / 2);
                        float labelRadius = radius * (drawHole ? (1 + holeRadius / 100f) / 2 : 0.6f);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(entryLabelColor);
                        paint.setTextSize(dp(entryLabelTextSize));
                        canvas.drawText(e.getLabel(), cx + labelRadius * (float) Math.cos(middle),
                                cy + labelRadius * (float) Math.sin(middle), paint);
                    }
                }
                angle += sweep;
            }
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawHole) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (drawCenterText && centerText != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(centerTextSize));
            String[] lines = centerText.toString().split("\n");
            float y = cy - (lines.length - 1) * paint.getTextSize() / 2;
            for (String line : lines) {
                canvas.drawText(line, cx, y + paint.getTextSize() / 3, paint);
                y += paint.getTextSize();
            }
        }
    }
}
