package com.zalralor.aoe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyword cloud: feedKeyword collects keywords, go2Show puts one CircleTextView per keyword,
 * spread over the view in staggered rows. A click on a keyword is passed to the listener with the
 * CircleTextView.
 */
public class KeywordsFlow extends FrameLayout {

    /** go2Show type that grows the keywords in from their centres */
    public static final int ANIMATION_IN = 1;

    private final List<String> keywords = new ArrayList<>();
    private long duration = 800L;
    private OnClickListener itemClickListener;

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    public void feedKeyword(String keyword) {
        if (!keywords.contains(keyword)) {
            keywords.add(keyword);
        }
    }

    /**
     * Replaces the shown keywords with the fed ones; ANIMATION_IN animates them in over the
     * duration, other types show them at once.
     */
    public void go2Show(int animType) {
        removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (String keyword : keywords) {
            CircleTextView tv = new CircleTextView(getContext());
            tv.setText(keyword);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(pad, pad, pad, pad);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (animType == ANIMATION_IN) {
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(new AlphaAnimation(0f, 1f));
                set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                set.setDuration(duration);
                tv.startAnimation(set);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + cols - 1) / cols;
        float cellW = (float) width / cols;
        float cellH = (float) height / rows;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int row = i / cols;
            int col = i % cols;
            // odd rows shift right, even rows left, so the keywords don't stand in a plain grid
            float shift = (row % 2 == 0 ? -1 : 1) * cellW / 8;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = (int) (getPaddingLeft() + col * cellW + cellW / 2 + shift - w / 2f);
            int y = (int) (getPaddingTop() + row * cellH + cellH / 2 - h / 2f);
            x = Math.max(getPaddingLeft(), Math.min(x, getPaddingLeft() + width - w));
            y = Math.max(getPaddingTop(), Math.min(y, getPaddingTop() + height - h));
            child.layout(x, y, x + w, y + h);
        }
    }
}
