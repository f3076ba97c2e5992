/*
 * Signs a returning user in. After checking the account and password, it logs in to the backend,
 * stores the returned user as current, then logs in to the chat service with the credentials from
 * that response. On chat login success it loads groups and conversations and brings up the index
 * screen. A progress dialog covers the backend request, and the register and forgot-password
 * buttons open their screens.
 */
package com.zalralor.aoe.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.FormatCheckUtils;
import com.zalralor.aoe.util.ToastUtil;
import com.zalralor.aoe.widget.CustomProgressDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseTitleBar;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {

    private EditText etName;
    private EditText etPwd;

    private static final String TAG = "LoginActivity";
    private CustomProgressDialog dialog;
    /**
     * User returned by the backend login, kept after it is handed to ChatHelper.
     */
    private UserInfo loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etName = (EditText) findViewById(R.id.et_phonenum);
        etPwd = (EditText) findViewById(R.id.et_password);
        EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void login(View view) {
        String name = etName.getText().toString();
        String password = etPwd.getText().toString();
        boolean matchNumber = FormatCheckUtils.isChinaPhoneLegal(name);
        boolean matchEmail = FormatCheckUtils.isEmail(name);
        // The account must pass the phone or email check and the password must be non-empty. Only
        // then is an earlier chat session logged out and the request sent.
        if (!matchEmail && !matchNumber) {
            ToastUtil.showToast(R.string.input_error_name);
        } else if (password == null || password.isEmpty()){
            ToastUtil.showToast(R.string.input_password);
        } else {
            if (ChatHelper.getInstance().isLoggedIn()){
                ChatHelper.getInstance().logout(false,null);
            }
            dialog = new CustomProgressDialog(LoginActivity.this);
            dialog.show();
            HttpRequestParams params = new HttpRequestParams("login/info");
            params.addBodyParameter("mobile",name);
            params.addBodyParameter("pwd",password);
            HttpCallback<UserInfo> callback = new HttpCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo data) {
                    loginUser = data;
                    ChatHelper.getInstance().setCurrentUser(loginUser);
                    Log.d("devuser","onSuccess:  easemobId "+data.easemobId);
                    loginChat(data.easemobId, data.easemobPassword);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // The dialog is dismissed when the backend request finishes, which can be
                    // before the chat login ends; onProgress from the chat login shows it again.
                    dialog.dismiss();
                }
            };
            HttpHelper.post(params, callback);
        }
    }

    /**
     * 登录聊天服务
     */
    private void loginChat(String name, String psw) {
        EMClient.getInstance().login(name, psw, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded before the index screen opens.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d(TAG, "登录聊天服务器成功！");
                Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                // CLEAR_TOP brings back an existing IndexActivity and removes the screens above
                // it, this one included, if the index is already on the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onProgress(int i, String s) {
                dialog.show();
            }

            @Override
            public void onError(int i, String s) {
                // On chat failure the dialog closes and the user stays here, while the backend
                // user set above stays current.
                dialog.dismiss();
                Log.d(TAG, "登录聊天服务器失败！");
            }
        });
    }


    public void register(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void forgetpsw(View view) {
        Intent intent = new Intent(this, ForgetPSWActivity.class);
        startActivity(intent);
    }

}
