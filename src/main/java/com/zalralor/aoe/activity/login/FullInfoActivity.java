/*
 * Collects a new user's name, gender and birthday, saves them, then logs the user in to the
 * backend and the chat service. The phone, user id and password arrive as intent extras and every
 * later step reuses them. Completing posts the extra info and calls login only on success;
 * skipping calls login at once without saving. login posts the credentials, stores the returned
 * user as the current user and passes its chat credentials to loginChat, which opens the
 * keyword-choice screen on success. The gender and birthday fields are filled by dialogs.
 */
package com.zalralor.aoe.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.domain.UserExtraInfo;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.Utils;
import com.zalralor.aoe.widget.CustomProgressDialog;
import com.zalralor.aoe.widget.DateSelectDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class FullInfoActivity extends BaseActivity implements View.OnClickListener {
    private DateSelectDialog dateSelectDialog;
    private EditText genderEditText;
    private EditText birthEditText;
    private EditText nameEditText;
    private Dialog selectGenderDialog;
    /**
     * Extras from the previous screen; userId defaults to 0 when absent, and the password is
     * reused for the backend login.
     */
    private String phone;
    private int userId;
    private CustomProgressDialog dialog;
    private String passWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_info);
        phone = getIntent().getStringExtra("phone");
        userId = getIntent().getIntExtra("userId",0);
        passWord = getIntent().getStringExtra("password");
        genderEditText = (EditText) findViewById(R.id.gender);
        genderEditText.setOnClickListener(this);
        birthEditText = (EditText) findViewById(R.id.brith);
        birthEditText.setOnClickListener(this);
        nameEditText = (EditText) findViewById(R.id.username);
        findViewById(R.id.completed).setOnClickListener(this);
        findViewById(R.id.left_layout).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        // The date dialog is built once and reused. Its result is written as year-month-day with
        // month and day padded to two digits, so 1990, 3, 7 gives 1990-03-07.
        dateSelectDialog = new DateSelectDialog(this, new DateSelectDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                StringBuffer dateBuffer = new StringBuffer();
                dateBuffer.append(year);
                dateBuffer.append("-");
                dateBuffer.append(String.format("%02d", month));
                dateBuffer.append("-");
                dateBuffer.append(String.format("%02d", day));
                birthEditText.setText(dateBuffer.toString());
            }
        });
    }

    public void selectDate() {
        dateSelectDialog.show();
    }

    public void next() {
        UserExtraInfo user = new UserExtraInfo();
        user.id = userId;
        user.name = nameEditText.getText().toString();
        String gender = genderEditText.getText().toString();
        // Only the exact text 男 maps to 0; any other text, including an empty field, maps to 1.
        if ("男".equals(gender)) {
            user.sex = "0";
        } else {
            user.sex = "1";
        }
        user.birthday = birthEditText.getText().toString();
        user.mobile = phone;
        HttpRequestParams params = new HttpRequestParams("register/extra");
        // The whole UserExtraInfo goes as one string, built by Utils.entry2Str, under an empty
        // parameter name.
        params.addBodyParameter("",Utils.entry2Str(user));
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // Login starts only after the extra info is saved, so a failed save leaves the
                // user on this screen.
                login();
            }

        };
        HttpHelper.post(params,callback);
    }

    public void login() {
        // A chat session from an earlier user is ended first so the new login does not run on top
        // of it.
        if (ChatHelper.getInstance().isLoggedIn()){
            ChatHelper.getInstance().logout(false,null);
        }
        // The progress dialog stays up through both the HTTP login and the chat login. It is
        // dismissed on a backend or network error, on chat login success, or on chat login error.
        dialog = new CustomProgressDialog(this);
        dialog.show();
        HttpRequestParams params = new HttpRequestParams("login/info");
        params.addBodyParameter("mobile",phone);
        params.addBodyParameter("pwd",passWord);
        HttpCallback<UserInfo> callback = new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                // The backend user is stored as current before the chat login starts, so it stays
                // set even if the chat login fails.
                ChatHelper.getInstance().setCurrentUser(data);
                loginChat(data.easemobId,data.easemobPassword);
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onBackError(String msg) {
                super.onBackError(msg);
                dialog.dismiss();
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                dialog.dismiss();
            }
        };
        HttpHelper.post(params,callback);
    }


    /**
     * 登录聊天服务
     */
    private void loginChat(String name,String psw) {
        EMClient.getInstance().login(name,psw, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded after chat login and before the new user
                // chooses keywords, which then opens the index screen.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // ChooseKeyActivity is started without finishing this screen, so back returns
                // here.
                Intent intent = new Intent(FullInfoActivity.this, ChooseKeyActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onError(int i, String s) {
                // On chat failure only the dialog goes away; the user stays here and can tap
                // complete or skip again.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // left_layout goes back, skip logs in without saving, gender and brith open their dialogs,
        // and completed saves and then logs in.
        switch (v.getId()) {
            case R.id.left_layout:
                onBackPressed();
                break;
            case R.id.skip:
                login();
                break;
            case R.id.gender:
                selectGender();
                break;
            case R.id.brith:
                selectDate();
                break;
            case R.id.completed:
                next();
                break;
        }
    }

    private void selectGender() {
        // The gender dialog is created on first use and kept, so its layout and listener are set
        // up only once.
        if (selectGenderDialog == null) {
            selectGenderDialog = new Dialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.sel_gender_dialog,null);
            selectGenderDialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // Stretches the dialog content to the full screen width.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            RadioGroup radioGroup = (RadioGroup) selectGenderDialog.findViewById(R.id.gender_group);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.male:
                            genderEditText.setText(R.string.male);
                            break;
                        case R.id.female:
                            genderEditText.setText(R.string.female);
                            break;
                    }
                    // Any check change closes the dialog after the field is updated, including an
                    // id neither case matches.
                    selectGenderDialog.dismiss();
                }
            });
        }
        selectGenderDialog.show();
    }
}
