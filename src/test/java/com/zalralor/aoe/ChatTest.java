package com.zalralor.aoe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.activity.IndexActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the chat and contacts tests. */
public abstract class ChatTest extends AppTest {

    /** The list of the tab's fragment after tapping the tab in IndexActivity. */
    static ListView tabList(IndexActivity index, int tab) {
        click(index, tab);
        waitFor(() -> true);
        return (ListView) index.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the view under root that shows this text. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        v.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the dialog on show. */
    static List<String> dialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Answers the dialog on show with OK or Cancel. */
    static void answer(boolean ok) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(root, root.getContext().getString(ok ? android.R.string.ok : android.R.string.cancel));
    }

    /** Taps the row and starts the screen it opens. */
    static <T extends Activity> T clickRow(Activity from, ListView list, int position, Class<T> next) {
        list.performItemClick(row(list, position), position, position);
        return next(from, next);
    }

    /** Waits until the activity has started a screen of this type (xUtils replies come first). */
    static void waitStarted(Activity from, Class<? extends Activity> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
    }
}
