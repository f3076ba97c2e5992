/*
 * Collects a password twice and sends it, together with the phone number from the intent, to one
 * of two endpoints. The "extra_flag" extra picks the endpoint: "new" registers the password, then
 * opens the profile screen with the phone, the returned user id and the password. "modify" resets
 * the password and returns to login. The flag is read once in onCreate and then decides the title,
 * the request path and what happens on success.
 */
package com.zalralor.aoe.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ToastUtil;
import com.hyphenate.easeui.widget.EaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPassWordActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_FLAG = "extra_flag";
    public static final String EXTRA_USERID = "userId";
    public static final String EXTRA_PASSWORD = "password";
    public static final String MODIFY_PASSWORD = "modify";
    public static final String NEW_PASSWORD = "new";
    public static final String EXTRA_PHONE = "phone";

    /**
     * onCreate overwrites this default with the intent extra. A missing extra makes it null, and
     * null matches neither flag branch.
     */
    private String flag = NEW_PASSWORD;

    private EditText edPsw;

    private EditText edRePsw;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_word);
        flag = getIntent().getStringExtra(EXTRA_FLAG);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        EaseTitleBar titleBar = ((EaseTitleBar) findViewById(R.id.titlebar));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPassWordActivity.this.onBackPressed();
            }
        });
        if (NEW_PASSWORD.equals(flag)) {
            titleBar.setTitle(R.string.set_password);
        } else if (MODIFY_PASSWORD.equals(flag)) {
            titleBar.setTitle(R.string.modify_password);
        }
        findViewById(R.id.completed).setOnClickListener(this);
        edPsw = (EditText) findViewById(R.id.et_password);
        edRePsw = (EditText) findViewById(R.id.et_re_password);
    }

    private void next() {
        // The value is final because the success callback captures it and forwards it to the next
        // screen.
        final String psw = edPsw.getText().toString();
        String repsw = edRePsw.getText().toString();
        // The checks run in order: an empty first entry is reported before any mismatch, and the
        // request goes out only when both entries are equal and non-empty.
        if(psw==null || psw.isEmpty()){
            ToastUtil.showToast(R.string.input_password);
            return;
        }

        if (!psw.equals(repsw)) {
            ToastUtil.showToast(R.string.password_inconsistency);
            return;
        }

        // The path is chosen from the flag, and both endpoints receive the same two body
        // parameters, "mobile" and "pwd".
        String requestpath = "";
        if (NEW_PASSWORD.equals(flag)) {
            requestpath = "register/pwd";
        } else if (MODIFY_PASSWORD.equals(flag)) {
            requestpath = "login/retrieve/pwd";
        }

        HttpRequestParams params = new HttpRequestParams(requestpath);
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Intent intent = new Intent();
                if (NEW_PASSWORD.equals(flag)) {
                    try {
                        // For a new password, the response must be a JSON object with an integer
                        // "id". That id, together with the phone and the typed password, is passed
                        // on to FullInfoActivity.
                        int userId = new JSONObject(result).getInt("id");
                        intent.putExtra(EXTRA_PHONE, phone);
                        intent.putExtra(EXTRA_USERID, userId);
                        intent.putExtra(EXTRA_PASSWORD, psw);
                        intent.setClass(SetPassWordActivity.this, FullInfoActivity.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (MODIFY_PASSWORD.equals(flag)) {
                    // For a modified password, a success toast is shown and the user is sent back
                    // to the login screen to sign in with the new password.
                    ToastUtil.showToast(R.string.psw_set_success);
                    intent.setClass(SetPassWordActivity.this, LoginActivity.class);
                }
                startActivity(intent);
            }
        };
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("pwd", psw);
        HttpHelper.post(params, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.completed:
                next();
                break;
        }
    }
}
