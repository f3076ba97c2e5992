package com.zalralor.aoe.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

    public void back(View v) {
        finish();
    }
}
