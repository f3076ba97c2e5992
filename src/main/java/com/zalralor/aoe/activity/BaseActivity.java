package com.zalralor.aoe.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's plain screens. Layouts name back(View) as the click handler of their back
 * button.
 */
public class BaseActivity extends AppCompatActivity {

    public void back(View v) {
        finish();
    }
}
