/*
 * A settings screen with two actions: the title bar's left button goes back, and the circle
 * blacklist entry opens CicleBlackActivity. initView runs after setContentView because it looks up
 * views in that layout.
 */
package com.zalralor.aoe.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.publish.CicleBlackActivity;
import com.hyphenate.easeui.widget.EaseTitleBar;

/**
 * Privacy settings page, leading to the circle blacklist.
 */
public class PrivacyActy extends BaseActivity {
    private EaseTitleBar titleBar;
    private TextView circleBlackTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_privacy);
        initView();
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        circleBlackTV = (TextView) findViewById(R.id.circle_black);
        circleBlackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras or a request code, so nothing comes back here.
                startActivity(new Intent(PrivacyActy.this, CicleBlackActivity.class));
            }
        });
    }
}
