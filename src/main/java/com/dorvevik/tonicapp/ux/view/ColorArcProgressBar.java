/*
 * Draws a value against a maximum as an arc on a square area the size of the view's shorter side.
 * The value is clamped when set, so the blue part never runs past the track.
 */
package com.dorvevik.tonicapp.ux.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270-degree arc: a grey track, and over it a blue part for the current value out of the maximum,
 * with the current value written in the middle.
 */
public class ColorArcProgressBar extends View {
    /**
     * The track starts at 135 degrees (lower left, clockwise from three o'clock) and ends at 405,
     * leaving a 90-degree gap at the bottom.
     */
    private static final float SWEEP = 270f;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxValues = 100, currentValues;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        for (Paint p : new Paint[]{track, progress}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(10 * density);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        track.setColor(Color.LTGRAY);
        progress.setColor(Color.rgb(0x15, 0x65, 0xC0));
        text.setColor(Color.DKGRAY);
        text.setTextSize(32 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setCurrentValues(float currentValues) {
        // The clamp uses the maximum in force at this moment. Call setMaxValues first: with max
        // 100, a value of 130 becomes 100 and -5 becomes 0.
        this.currentValues = Math.max(0, Math.min(currentValues, maxValues));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by a full stroke width keeps the
        // round caps inside the view.
        float inset = progress.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(oval, 135, SWEEP, false, track);
        // The guard avoids dividing by zero. For example, 50 of 200 gives a sweep of 67.5 degrees.
        if (maxValues > 0) canvas.drawArc(oval, 135, SWEEP * currentValues / maxValues, false, progress);
        // The baseline is pushed down by a third of the text size to centre the digits. The cast
        // truncates, so 42.9 shows as 42.
        canvas.drawText(String.valueOf((int) currentValues), size / 2, size / 2 + text.getTextSize() / 3, text);
    }
}
