// Stand-in for the chat UI kit, which cannot run here (it is built on the chat SDK, which needs its native library and the maker's chat cloud).
package com.hyphenate.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with an OK button, and a cancel button when asked; the user callback hears which. */
public class EaseAlertDialog extends Dialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    public EaseAlertDialog(Context context, int msgId) {
        this(context, null, context.getString(msgId), null, null, false);
    }

    public EaseAlertDialog(Context context, String title, String msg, Bundle bundle, AlertDialogUser user, boolean showCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        root.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(0xFF212121);
            root.addView(titleView);
        }
        if (msg != null) {
            TextView msgView = new TextView(context);
            msgView.setText(msg);
            msgView.setTextSize(16);
            msgView.setTextColor(0xFF424242);
            msgView.setPadding(0, padding / 2, 0, padding / 2);
            root.addView(msgView);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        if (showCancel) {
            buttons.addView(button(context, android.R.string.cancel, false, bundle, user));
        }
        buttons.addView(button(context, android.R.string.ok, true, bundle, user));
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(Context context, int text, final boolean confirmed, final Bundle bundle, final AlertDialogUser user) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (user != null) {
                    user.onResult(confirmed, bundle);
                }
            }
        });
        return button;
    }
}
