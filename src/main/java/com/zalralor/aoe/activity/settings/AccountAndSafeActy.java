/*
 * A settings screen that links to account binding and to password change; it holds no state and
 * only starts other screens.
 */
package com.zalralor.aoe.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.login.ForgetPSWActivity;
import com.hyphenate.easeui.widget.EaseTitleBar;

public class AccountAndSafeActy extends BaseActivity{
    private EaseTitleBar titleBar;
    private TextView accountTV;
    private TextView passwordTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_account_and_sage);
        initView();
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        // The title bar's left area acts as back.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        accountTV =(TextView)findViewById(R.id.bind_account);
        passwordTV= (TextView) findViewById(R.id.change_password);
        // Opens BindAccountActy, which leads on to changing the bound phone.
        accountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AccountAndSafeActy.this,BindAccountActy.class);
                startActivity(intent);
            }
        });
        // Password change reuses ForgetPSWActivity from the login package rather than a separate
        // settings screen.
        passwordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AccountAndSafeActy.this,ForgetPSWActivity.class);
                startActivity(intent);
            }
        });

    }
}
