package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvavex.solitaire.R;

/**
 * Cooldown ring of the main menu: a faint full circle and, over it, an arc of the given number of
 * degrees (the remaining share of the wait), drawn clockwise from 12 o'clock.
 */
public class MainMenuCooldownCircle extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float degrees = 360;

    public MainMenuCooldownCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = getResources().getDimension(R.dimen.cooldown_circle_stroke);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(getResources().getColor(R.color.cooldown_circle_track));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.cooldown_circle_arc));
    }

    /**
     * @param degrees 0..360, the part of the ring still shown
     */
    public void setCircleAnimationProgress(float degrees) {
        this.degrees = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = arcPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        canvas.drawArc(bounds, -90, degrees, false, arcPaint);
    }
}
