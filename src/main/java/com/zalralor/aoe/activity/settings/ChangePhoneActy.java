/*
 * Changes the user's bound phone in two steps: it requests a verification code for the number in
 * phoneTV, then sends that number and the typed code to update the user record. Requesting a code
 * disables its button and starts a Handler countdown that ticks once a second through the shared
 * countdown field and re-enables the button at zero. Confirming is refused while the code field is
 * empty, and a successful update closes the screen.
 */
package com.zalralor.aoe.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.FormatCheckUtils;
import com.zalralor.aoe.util.ToastUtil;
import com.google.gson.Gson;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;

public class ChangePhoneActy extends BaseActivity{
    private EaseTitleBar titleBar;
    private TextView getCodeTV;
    private TextView phoneTV;
    private TextView confirmTV;
    private EditText codeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_change_phone);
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
        phoneTV=(TextView)findViewById(R.id.phonenum);
        codeET=(EditText)findViewById(R.id.verification_code);
        getCodeTV=(TextView)findViewById(R.id.get_verification_code);
        // The bound phone is shown to be replaced by the new one, which getVerificationCode
        // validates and sends the code to.
        phoneTV.setText(ChatHelper.getInstance().getCurrentUser().mobile);
        getCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerificationCode();
            }
        });
        confirmTV=(TextView)findViewById(R.id.confirm);
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty code is rejected here; its content is not checked before sending.
                if(TextUtils.isEmpty(codeET.getText().toString())){
                    ToastUtil.showToast("请输入验证码");
                } else {
                    changePhone();
                }
            }
        });
    }

    /**
     * Binds the phone shown, with the code sent to it, to the current user, the way
     * PersonalInfoActivity sends its edits.
     */
    private void changePhone() {
        String userId = ChatHelper.getInstance().getCurrentUserId();
        // MODIFY_USERINFO is a format string filled with the user id, and the same id is repeated
        // in the body.
        HttpRequestParams params = new HttpRequestParams(String.format(HttpContants.MODIFY_USERINFO, userId));
        Map<String, String> map = new HashMap<>();
        map.put("id", userId);
        map.put("mobile", phoneTV.getText().toString());
        map.put("code", codeET.getText().toString());
        // The JSON object with keys id, mobile and code goes in as one body parameter with an
        // empty name, not as separate fields.
        params.addBodyParameter("", new Gson().toJson(map));
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast("修改成功");
                finish();
            }
        };
        // Sent with PUT. Only success is handled, so on failure the screen stays open.
        HttpHelper.request(HttpMethod.PUT, params, callback);
    }

    /**
     * Seconds left before another code can be requested. getVerificationCode sets it and handler
     * counts it down.
     */
    private int countdown;
    private void getVerificationCode() {
        String phone=phoneTV.getText().toString();
        // An invalid number only shows an error: the button stays enabled and no request is sent.
        if (FormatCheckUtils.isChinaPhoneLegal(phone)) {
            // The button is disabled first, so repeated taps cannot restart the countdown while it
            // runs.
            getCodeTV.setEnabled(false);
            countdown = 60;
            // The first tick is sent immediately, so 60 appears at once.
            handler.sendEmptyMessage(0);
            String url = "verify/mobile/code";
            HttpRequestParams entity = new HttpRequestParams(url);
            entity.addBodyParameter("mobile",phone);
            HttpCallback callback = new HttpCallback(){
                @Override
                public void onSuccess(Object result) {
                }
            };
            // The code request is a GET with the number as a parameter. Its result is ignored, and
            // the countdown runs whether or not it succeeds.
            HttpHelper.get(entity, callback);
        }
        else {
            ToastUtil.showToast(R.string.error_phone_num
            );
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Shows the current value, then decrements and reschedules. 60 is shown first
                    // and 1 last; the tick a second after that finds 0 and restores the button,
                    // about 60 seconds in all.
                    if (countdown > 0) {
                        getCodeTV.setText(String.format(getString(R.string.countdown), countdown));
                        countdown--;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        getCodeTV.setText(R.string.get_verification_code);
                        getCodeTV.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks, so the handler stops touching this screen's views once it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
