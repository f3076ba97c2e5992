/*
 * Shows the bound account; its only action leads to ChangePhoneActy, and the title bar's left area
 * acts as back.
 */
package com.zalralor.aoe.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.hyphenate.easeui.widget.EaseTitleBar;

public class BindAccountActy extends BaseActivity{

    private EaseTitleBar titleBar;
    private TextView changeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_bind_account);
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
        changeTV = (TextView)findViewById(R.id.change);
        // Starts ChangePhoneActy without asking for a result, so this screen does nothing when the
        // user returns.
        changeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BindAccountActy.this,ChangePhoneActy.class);
                startActivity(intent);
            }
        });
    }
}
