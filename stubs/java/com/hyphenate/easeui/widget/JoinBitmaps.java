// Stand-in for the chat UI kit, which cannot run here (it is built on the chat SDK, which needs its native library and the maker's chat cloud).
package com.hyphenate.easeui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/** Joins member avatars into one group avatar: square tiles in a centred grid. */
public class JoinBitmaps {

    public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xFFDDDDDD);
        int count = bitmaps.size();
        if (count == 0) {
            return result;
        }
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        int gap = Math.max(1, Math.min(width, height) / 50);
        float cell = Math.min((width - gap * (columns + 1)) / (float) columns, (height - gap * (rows + 1)) / (float) rows);
        float top = (height - rows * cell - (rows - 1) * gap) / 2f;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = Math.min(columns, count - row * columns);
            float left = (width - inRow * cell - (inRow - 1) * gap) / 2f + (i % columns) * (cell + gap);
            float y = top + row * (cell + gap);
            canvas.drawBitmap(bitmaps.get(i), null, new RectF(left, y, left + cell, y + cell), paint);
        }
        return result;
    }
}
