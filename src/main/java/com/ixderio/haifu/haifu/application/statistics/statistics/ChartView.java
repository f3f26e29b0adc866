package com.ixderio.haifu.haifu.application.statistics.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixderio.haifu.haifu.R;

import java.util.Locale;

/**
 * Line chart of the recent days' income: one x slot per data entry, null entries (the trailing
 * days that are missing) are skipped. Values are drawn from the baseline min at the x axis up to
 * the largest value at the top, where the last y label is.
 */
public class ChartView extends View {

    private String[] xLabels = new String[0];
    private String[] yLabels = new String[0];
    private Double[] data = new Double[0];
    private double min;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(dp(1));
        linePaint.setColor(getResources().getColor(R.color.themeColor));
        linePaint.setStrokeWidth(dp(2));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param xLabels one label per data slot (null for missing days)
     * @param yLabels labels from the x axis (first) to the top (last)
     * @param data    income per day, null for missing days
     * @param min     the value drawn on the x axis
     */
    public void SetInfo(String[] xLabels, String[] yLabels, Double[] data, Double min) {
        this.xLabels = xLabels;
        this.yLabels = yLabels;
        this.data = data;
        // Unboxing makes a null min throw NullPointerException here.
        this.min = min;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = dp(20);
        // The left margin is twice the padding to leave room for the right-aligned y labels.
        float left = pad * 2;
        float right = getWidth() - pad;
        float top = pad;
        float bottom = getHeight() - pad;
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yLabels.length; i++) {
            // With a single label it sits on the axis; otherwise labels are spread evenly from the
            // axis (i = 0) to the top (last). For example, 3 labels over 200 px land at bottom,
            // bottom - 100 and top. The guard also avoids dividing by zero.
            float y = yLabels.length == 1 ? bottom : bottom - (bottom - top) * i / (yLabels.length - 1);
            canvas.drawText(yLabels[i], left - dp(4), y, textPaint);
        }
        // max starts at min, so values below min never move the top down. All-null data leaves max
        // == min.
        double max = min;
        for (Double value : data) {
            if (value != null) {
                max = Math.max(max, value);
            }
        }
        // Empty data still gives a finite step. Each entry gets an equal slot and its point sits
        // at the slot centre: 300 px and 6 entries give step 50, so the first x is left + 25.
        float step = (right - left) / Math.max(1, data.length);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lastX = 0;
        float lastY = 0;
        boolean hasLast = false;
        for (int i = 0; i < data.length; i++) {
            float x = left + step * (i + 0.5f);
            if (i < xLabels.length && xLabels[i] != null) {
                canvas.drawText(xLabels[i], x, bottom + pad * 0.75f, textPaint);
            }
            if (data[i] == null) {
                // A null breaks the line, so the next value starts a new segment instead of
                // bridging the gap.
                hasLast = false;
                continue;
            }
            // When max == min, every point lies on the axis instead of dividing by zero. A value
            // below min is drawn under the axis.
            float y = max > min ? bottom - (float) ((data[i] - min) / (max - min)) * (bottom - top) : bottom;
            if (hasLast) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, dp(3), linePaint);
            canvas.drawText(String.format(Locale.US, "%.2f", data[i]), x, y - dp(6), textPaint);
            lastX = x;
            lastY = y;
            hasLast = true;
        }
    }
}
