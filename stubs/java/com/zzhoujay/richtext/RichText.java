// Stand-in for the rich text library (com.zzhoujay.richtext): the library is an Android library
// project not served in a form that runs here. Renders the HTML it is given into the TextView with
// Html.fromHtml; <img> sources are loaded over HTTP in the background and the text is rendered again.
package com.zzhoujay.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RichText {

    private final String html;
    private final Map<String, Drawable> images = new HashMap<>();
    private TextView textView;

    private RichText(String html) {
        this.html = html == null ? "" : html;
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public void into(TextView textView) {
        this.textView = textView;
        render();
    }

    private void render() {
        textView.setText(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                synchronized (images) {
                    if (images.containsKey(source)) {
                        return images.get(source);
                    }
                    // placeholder until loaded; a failed load keeps it
                    Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
                    placeholder.setBounds(0, 0, 0, 0);
                    images.put(source, placeholder);
                }
                load(source);
                return images.get(source);
            }
        }, null));
    }

    private void load(final String source) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap loaded = bitmap;
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = new BitmapDrawable(textView.getResources(), loaded);
                        // fit the text's width, keeping the aspect ratio
                        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                        if (width <= 0 || width > loaded.getWidth()) {
                            width = loaded.getWidth();
                        }
                        drawable.setBounds(0, 0, width, loaded.getHeight() * width / Math.max(1, loaded.getWidth()));
                        synchronized (images) {
                            images.put(source, drawable);
                        }
                        render();
                    }
                });
            }
        }.start();
    }
}
