/*
 * Runs the first sign-up step: the user enters a phone number, requests a verification code, and
 * submits the number and code to the server for validation. Requesting a code disables the code
 * button and starts a countdown that runs once per second. The handler drives the countdown by
 * posting messages to itself, and it re-enables the button when the count runs out. When
 * validation succeeds, the phone number and a "new" flag go to the password-setting screen. A
 * separate link opens the login screen.
 */
package com.zalralor.aoe.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.FormatCheckUtils;
import com.zalralor.aoe.util.ToastUtil;
import com.hyphenate.easeui.widget.EaseTitleBar;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhonenum;
    private EditText etCode;
    private TextView getCode;
    private CheckBox agree;
    /**
     * Holds the number captured by the latest next() call. The validation callback reads this
     * field when it runs, not the text box, so a later next() call replaces the value it will
     * send.
     */
    private String phone;

    /**
     * Seconds left before another code can be requested. It is reset to 60 on each request and
     * counted down by the handler.
     */
    private int countdown = 60;
    /**
     * Message 0 is one countdown tick: it shows the current value, decrements it and reposts
     * itself one second later. Starting from 60, the ticks show 60 down to 1. The tick that finds
     * 0 restores the button label and re-enables the button, about 60 seconds after the request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (countdown > 0) {
                        getCode.setText(String.format(getString(R.string.countdown), countdown));
                        countdown--;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        getCode.setText(R.string.get_verification_code);
                        getCode.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getCode = (TextView) findViewById(R.id.get_verification_code);
        getCode.setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        etPhonenum = (EditText) findViewById(R.id.phonenum);
        findViewById(R.id.tv_imme_login).setOnClickListener(this);
        etCode = (EditText) findViewById(R.id.verification_code);
        agree = (CheckBox) findViewById(R.id.agree);
        EaseTitleBar titleBar = ((EaseTitleBar) findViewById(R.id.titlebar));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.onBackPressed();
            }
        });
    }

    protected void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The checks run in order: agreement box, phone format, then non-empty code. The first check
     * that fails shows a toast and returns. Only input that passes all three is posted to
     * "register/validate".
     */
    private void next() {
        phone = etPhonenum.getText().toString();
        String code = etCode.getText().toString();
        boolean isAgree = agree.isChecked();
        if (!isAgree) {
            ToastUtil.showToast(getString(R.string.read_agreement_first));
            return;
        }
        if (!FormatCheckUtils.isChinaPhoneLegal(phone)) {
            ToastUtil.showToast(R.string.error_phone_num);
            return;
        }
        if (code == null || code.isEmpty()) {
            ToastUtil.showToast(R.string.code_is_blank);
            return;
        }
        HttpRequestParams params = new HttpRequestParams("register/validate");
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The extra keys "extra_flag" and "phone" and the value "new" match the
                // EXTRA_FLAG, EXTRA_PHONE and NEW_PASSWORD constants that SetPassWordActivity
                // reads.
                Intent intent = new Intent(RegisterActivity.this, SetPassWordActivity.class);
                intent.putExtra("extra_flag", "new");
                intent.putExtra("phone", phone);
                startActivity(intent);
            }
        };
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("code", code);
        HttpHelper.post(params, callback);
    }

    private void getVerificationCode() {
        // This local variable shadows the field, so requesting a code leaves the number captured
        // by next() unchanged.
        String phone = etPhonenum.getText().toString();
        if (FormatCheckUtils.isChinaPhoneLegal(phone)) {
            // The button is disabled and the countdown started before the request is sent, and the
            // empty success callback leaves them as they are.
            getCode.setEnabled(false);
            // The count is reset so that a request made after an earlier countdown has finished
            // starts again from 60.
            countdown = 60;
            // The first tick is delivered without delay, so the button shows 60 at once.
            handler.sendEmptyMessage(0);
            HttpRequestParams entity = new HttpRequestParams("verify/mobile/code");
            entity.addBodyParameter("mobile", phone);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                }
            };
            HttpHelper.get(entity, callback);
        } else {
            ToastUtil.showToast(R.string.error_phone_num);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verification_code:
                getVerificationCode();
                break;
            case R.id.next:
                next();
                break;
            case R.id.tv_imme_login:
                login();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending ticks go with the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
