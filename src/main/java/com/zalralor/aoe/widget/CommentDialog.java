/*
 * Builds, in code, a dialog at the bottom of the screen: a white row with an EditText taking the
 * spare width and a green send TextView. The caller sets the send view's click listener and reads
 * the text through the getters; the dialog adds no listener of its own.
 */
package com.zalralor.aoe.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-line comment input at the bottom of the screen: getEditText() holds the text and
 * getConfirmTV() is the send button, whose click the caller handles.
 */
public class CommentDialog extends Dialog {

    private EditText editText;
    private TextView confirmTV;

    public CommentDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 8 dp in pixels; at density 2.0 pad is 16 px, and the send button gets 32 px on each
        // side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);

        editText = new EditText(context);
        editText.setHint("评论");
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        confirmTV = new TextView(context);
        confirmTV.setText("发送");
        confirmTV.setTextColor(Color.WHITE);
        confirmTV.setBackgroundColor(0xFF2E7D32);
        confirmTV.setPadding(2 * pad, pad, 2 * pad, pad);
        layout.addView(confirmTV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width spans the screen, and the soft input mode asks for the keyboard to show
            // when the dialog opens.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getConfirmTV() {
        return confirmTV;
    }
}
