package com.zalralor.aoe.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The editable article body. Text, links and images are spans of the EditText and come back from
 * getHtml as HTML: an image is an ImageSpan whose source is its URL, written as
 * &lt;img src="URL"&gt;, and setHtml reads the same back. An image shows as a grey block until it
 * has loaded.
 */
public class RichEditor extends EditText {

    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Minimum height of the editing area, in dp; the text starts at the top.
     */
    public void setEditorHeight(int height) {
        setMinHeight((int) (height * getResources().getDisplayMetrics().density));
        setGravity(Gravity.TOP | Gravity.START);
    }

    public void setPlaceholder(String placeholder) {
        setHint(placeholder);
    }

    public void setHtml(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html,
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        return placeholder();
                    }
                }, null));
        // paragraphs end in line breaks; dropping the trailing ones keeps a round trip from
        // growing the text
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        text.delete(end, text.length());
        setText(text);
        Editable editable = getText();
        for (ImageSpan span : editable.getSpans(0, editable.length(), ImageSpan.class)) {
            load(span.getSource());
        }
    }

    public String getHtml() {
        return Html.toHtml(getText());
    }

    /**
     * Puts the image at the cursor. alt is not kept: the HTML holds only the src.
     */
    public void insertImage(String url, String alt) {
        SpannableString image = new SpannableString("\uFFFC");
        image.setSpan(new ImageSpan(placeholder(), url), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        replaceSelection(image);
        load(url);
    }

    public void insertLink(String href, String title) {
        SpannableString link = new SpannableString(title);
        link.setSpan(new URLSpan(href), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        replaceSelection(link);
    }

    /**
     * Starts a new line at the cursor, e.g. below an image just inserted.
     */
    public void insertTodo() {
        replaceSelection("\n");
    }

    private void replaceSelection(CharSequence text) {
        Editable editable = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = editable.length();
        }
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    private int contentWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels / 2;
    }

    private Drawable placeholder() {
        Drawable drawable = new ColorDrawable(PLACEHOLDER_COLOR);
        int width = contentWidth();
        drawable.setBounds(0, 0, width, width * 9 / 16);
        return drawable;
    }

    /**
     * Loads the image and swaps it in for the placeholder of every span with this source.
     */
    private void load(final String url) {
        if (url == null) {
            return;
        }
        x.image().loadDrawable(url, ImageOptions.DEFAULT, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                int width = contentWidth();
                int iw = drawable.getIntrinsicWidth();
                int ih = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, width, iw > 0 && ih > 0 ? width * ih / iw : width * 9 / 16);
                Editable editable = getText();
                for (ImageSpan span : editable.getSpans(0, editable.length(), ImageSpan.class)) {
                    if (url.equals(span.getSource())) {
                        int start = editable.getSpanStart(span);
                        int end = editable.getSpanEnd(span);
                        editable.removeSpan(span);
                        editable.setSpan(new ImageSpan(drawable, url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
