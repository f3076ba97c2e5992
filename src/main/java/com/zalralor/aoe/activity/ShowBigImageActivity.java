/*
 * Shows the image from the "imageurl" extra full-screen by loading it into one ImageView with
 * Glide, and closes the screen when that image is tapped.
 */
package com.zalralor.aoe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalralor.aoe.R;
import com.bumptech.glide.Glide;

/**
 * The image at the "imageurl" extra (a full URL) full-screen. A tap closes it.
 */
public class ShowBigImageActivity extends BaseActivity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        imageView = (ImageView) findViewById(R.id.big_image);
        // Glide.with(this) ties the load to this activity's lifecycle; the URL is passed straight
        // through, with no check for a missing extra.
        Glide.with(this).load(getIntent().getStringExtra("imageurl")).into(imageView);
        // The image fills the screen, so a tap anywhere on it closes the screen.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
