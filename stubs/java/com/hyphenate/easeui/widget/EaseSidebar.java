// Stand-in for the chat UI kit, which cannot run here (it is built on the chat SDK, which needs its native library and the maker's chat cloud).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * A column of initials, A to Z and #. Touching one scrolls the list to its first row with that
 * initial: the row's item is an EaseUser (its initial letter) or has a public initialLetter field.
 */
public class EaseSidebar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public EaseSidebar(Context context) {
        this(context, null);
    }

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF616161);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && getHeight() > 0) {
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            scrollTo(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))]);
        }
        return true;
    }

    private void scrollTo(String letter) {
        if (listView == null) {
            return;
        }
        for (int i = 0; i < listView.getCount(); i++) {
            if (letter.equals(letterOf(listView.getItemAtPosition(i)))) {
                listView.setSelection(i);
                return;
            }
        }
    }

    private static String letterOf(Object item) {
        if (item instanceof EaseUser) {
            return ((EaseUser) item).getInitialLetter();
        }
        if (item == null) {
            return null;
        }
        try {
            Object letter = item.getClass().getField("initialLetter").get(item);
            return letter instanceof String ? (String) letter : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
