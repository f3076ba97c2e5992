/*
 * Settings menu screen that opens the notification, profile, account and privacy screens, clears
 * cached files after a confirmation, and logs the user out. Row taps arrive through the public
 * onClick; onCreate wires only the title bar's back button. Cache clearing runs on an AsyncTask
 * that shows a progress dialog before the work and dismisses it afterwards.
 */
package com.zalralor.aoe.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.login.LoginActivity;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.ToastUtil;
import com.zalralor.aoe.widget.CustomProgressDialog;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.io.File;

import org.xutils.x;

public class SettingsActivity extends BaseActivity {

    private EaseTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Routes by view id. Each navigation case starts a new screen and keeps this one on the back
     * stack, except logout, which finishes it.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.msg_nofity:
                Intent notifyIntent = new Intent(this, MsgNotifySettingActivity.class);
                startActivity(notifyIntent);
                break;
            case R.id.personal_info:
                intent.setClass(this, PersonalInfoActivity.class);
                startActivity(intent);

                break;
            case R.id.account_safe:
                Intent accountIntent = new Intent(this, AccountAndSafeActy.class);
                startActivity(accountIntent);

                break;
            case R.id.privacy:
                Intent privacyIntent = new Intent(this, PrivacyActy.class);
                startActivity(privacyIntent);

                break;
            case R.id.clean:
                // The negative button carries the confirm label and runs cleanCache. The positive
                // button carries the cancel label with no listener, so it only closes the dialog.
                new AlertDialog.Builder(this)
                        .setMessage("是否确定清理缓存")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cleanCache();
                            }
                        })
                        .setPositiveButton("取消", null)
                        .create()
                        .show();
                break;
            case R.id.exit_account:
                // The chat session is ended and the stored current user set to null before the
                // login screen starts.
                ChatHelper.getInstance().logout(false, null);
                ChatHelper.getInstance().setCurrentUser(null);
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // 清空任务栈，退出登录后之前打开的页面不再保留
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                finish();

                break;
        }
    }

    /**
     * Shows a progress dialog, deletes cached files in the background, then dismisses the dialog
     * and shows a toast. onPreExecute and onPostExecute run on the UI thread; doInBackground does
     * not.
     */
    private void cleanCache() {
        final CustomProgressDialog dialog = new CustomProgressDialog(this);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Clears the xUtils image cache files, then deletes each direct entry of the
                // external cache directory, including the tmp.png and avtar.png files
                // PersonalInfoActivity keeps there. File.delete does not remove a directory that
                // still has contents.
                x.image().clearCacheFiles();
                File cacheDir = getExternalCacheDir();
                // Without external storage there is no directory or no listing, and nothing to
                // remove there.
                File[] cacheFiles = cacheDir == null ? null : cacheDir.listFiles();
                if (cacheFiles != null) {
                    for (File cacheFile : cacheFiles) {
                        cacheFile.delete();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dialog.dismiss();
                ToastUtil.showToast("清理完成");
            }
        }.execute();
    }

}
