/*
 * Draws a circle, grey or green when checked, behind white centred text and sizes itself as a
 * square big enough for that text. onMeasure measures once as a plain TextView, then again with
 * both sides fixed to the larger side; onDraw paints the circle before TextView draws the text
 * over it. One field holds the checked state that setChecked, toggle and isChecked share.
 */
package com.zalralor.aoe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * A TextView drawn inside a filled circle. It can be checked: grey when unchecked, green when
 * checked.
 */
public class CircleTextView extends TextView implements Checkable {

    private static final int COLOR_NORMAL = 0xFF9E9E9E;
    private static final int COLOR_CHECKED = 0xFF2E7D32;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // square, big enough for the text
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // Example: text measuring 120 by 60 px is measured again at exactly 120 by 120.
        super.onMeasure(spec, spec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circlePaint.setColor(checked ? COLOR_CHECKED : COLOR_NORMAL);
        // The radius uses the smaller side, so the circle still fits if the parent forces a
        // non-square size.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        // Redraws only when the state really changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
