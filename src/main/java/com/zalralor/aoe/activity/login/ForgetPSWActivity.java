/*
 * Runs the forgotten-password check. The user enters a phone number or email, requests a
 * verification code, then submits the code to reach the password-setting screen. getCode validates
 * the account, disables the request button and starts a 60-step countdown driven by the handler,
 * while a GET asks the backend for a code. safetyCheck validates the account again and requires a
 * non-empty code; on a successful POST it opens SetPassWordActivity in modify mode with the
 * account. Both actions re-read the account from the input into the shared name field.
 */
package com.zalralor.aoe.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 忘记密码界面
 */

public class ForgetPSWActivity extends BaseActivity {


    private EditText etUserName;
    private EditText etVadCode;
    private TextView getCode;
    /**
     * Account text last read from the input; safetyCheck passes it on as the phone extra even when
     * it is an email.
     */
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        etUserName = (EditText) findViewById(R.id.et_input_phonenum);
        etVadCode = (EditText) findViewById(R.id.verification_code);
        getCode = (TextView) findViewById(R.id.get_verification_code);

        EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 安全验证
     * @param view
     */
    public void safetyCheck(View view) {
        name = etUserName.getText().toString();
        String code = etVadCode.getText().toString();

        // The account must pass the phone check or the email check; the code is checked only after
        // that.
        if (!FormatCheckUtils.isChinaPhoneLegal(name) && !FormatCheckUtils.isEmail(name)){
            ToastUtil.showToast(R.string.input_error_name);
        }else if (code==null || code.isEmpty()){
            ToastUtil.showToast(R.string.code_is_blank);
        }else {
            // The body carries the account as rec and the entered code; only the success path
            // moves on to the next screen.
            HttpRequestParams params = new HttpRequestParams("login/retrieve/code");
            params.addBodyParameter("rec",name);
            params.addBodyParameter("code",code);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    Intent intent = new Intent(ForgetPSWActivity.this, SetPassWordActivity.class);
                    // The "modify" flag and the account as phone tell the next screen which flow
                    // it is in.
                    intent.putExtra("extra_flag","modify");
                    intent.putExtra("phone",name);
                    startActivity(intent);
                }
            };
            HttpHelper.post(params,callback);
        }

    }

    /**
     * Seconds left on the resend button; getCode resets it to 60 before each countdown.
     */
    private int countdown = 60;// 设置验证码倒计时
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 0 is one tick: show the count, decrement it and post the next tick a second
            // later. Starting from 60, the button shows 60 down to 1 over about a minute, and the
            // tick that finds 0 restores the label and re-enables the button.
            switch (msg.what) {
                case 0:
                    if (countdown > 0) {
                        getCode.setText(String.format(getString(R.string.countdown), countdown)) ;
                        countdown--;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        getCode.setText(R.string.get_verification_code);
                        getCode.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 获取验证码
     * @param view
     */
    public void getCode(View view) {
        name = etUserName.getText().toString();
        boolean matchNumber = FormatCheckUtils.isChinaPhoneLegal(name);
        boolean matchEmail = FormatCheckUtils.isEmail(name);
        if (!matchEmail && !matchNumber){
            ToastUtil.showToast(R.string.input_error_name);
        }else {
            // Disabling the button first stops a second request and a second tick chain while a
            // countdown runs.
            getCode.setEnabled(false);
            countdown = 60;
            // The first tick is queued at once rather than after a second, so the count shows
            // straight away.
            handler.sendEmptyMessage(0);
            HttpRequestParams params = new HttpRequestParams("login/retrieve");
            params.addBodyParameter("rec",name);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object data) {

                }
            };
            // The code request is a GET with the account as rec. Its success handler does nothing,
            // and the countdown runs whether or not the request succeeds.
            HttpHelper.get(params,callback);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown's pending ticks go with the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
