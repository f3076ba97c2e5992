// Stand-in for the chat UI kit, which cannot run here (it is built on the chat SDK, which needs its native library and the maker's chat cloud).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar: a back area on the left and an action area on the right, each shown once it has a
 * click listener, and the title in the middle (android:text in a layout).
 */
public class EaseTitleBar extends RelativeLayout {

    private final LinearLayout leftLayout;
    private final LinearLayout rightLayout;
    private final TextView titleView;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp(48));
        if (getBackground() == null) {
            setBackgroundColor(0xFFF5F5F5);
        }
        leftLayout = area(context, "\u2039", ALIGN_PARENT_LEFT);
        rightLayout = area(context, "\u22EF", ALIGN_PARENT_RIGHT);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF212121);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(titleView, params);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(a.getText(0));
            a.recycle();
        }
    }

    private LinearLayout area(Context context, String glyph, int alignRule) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(dp(16), 0, dp(16), 0);
        layout.setVisibility(GONE);
        TextView glyphView = new TextView(context);
        glyphView.setText(glyph);
        glyphView.setTextSize(26);
        glyphView.setTextColor(0xFF424242);
        layout.addView(glyphView);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(alignRule);
        params.addRule(CENTER_VERTICAL);
        addView(layout, params);
        return layout;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
        leftLayout.setVisibility(VISIBLE);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
        rightLayout.setVisibility(VISIBLE);
    }
}
