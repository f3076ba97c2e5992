package com.zalralor.aoe.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that breaks lines at any character instead of at word boundaries, so mixed Chinese
 * and Latin text fills each line. The text is re-broken whenever the available width is known.
 */
public class AutoSplitTextView extends TextView {

    /** the text as set by the caller, before line breaks were inserted */
    private CharSequence rawText;
    private boolean splitting;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!splitting) {
            rawText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0 && rawText != null) {
            String split = split(rawText.toString(), width);
            if (!split.contentEquals(getText())) {
                splitting = true;
                setText(split);
                splitting = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String split(String text, float width) {
        Paint paint = getPaint();
        StringBuilder sb = new StringBuilder();
        String[] lines = text.replaceAll("\r", "").split("\n", -1);
        for (int l = 0; l < lines.length; l++) {
            if (l > 0) {
                sb.append('\n');
            }
            String line = lines[l];
            float lineWidth = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                float w = paint.measureText(String.valueOf(c));
                if (lineWidth + w > width && lineWidth > 0) {
                    sb.append('\n');
                    lineWidth = 0;
                }
                sb.append(c);
                lineWidth += w;
            }
        }
        return sb.toString();
    }
}
