/*
 * Hosts the main screen. Four tabs in a RadioGroup swap one of four pre-built fragments into a
 * single container, and a publish dialog launches the three publishing screens. Every tab except
 * the first, and the publish action, sends a logged-out user to LoginActivity instead. On creation
 * it caches the current user from ChatHelper, shows the first fragment and fetches the user's
 * profile from the server, storing it back in ChatHelper. Back must be pressed twice within one
 * second to leave.
 */
package com.zalralor.aoe.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.chat.MessageListFragment;
import com.zalralor.aoe.activity.index.ArtFragment;
import com.zalralor.aoe.activity.index.IndexFragment;
import com.zalralor.aoe.activity.index.MyInfoFragment;
import com.zalralor.aoe.activity.login.LoginActivity;
import com.zalralor.aoe.activity.my.AuthArtistActivity;
import com.zalralor.aoe.activity.publish.PublisArticleActivity;
import com.zalralor.aoe.activity.publish.PublisOpusActivity;
import com.zalralor.aoe.activity.publish.PublishFriendsActivity;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.ToastUtil;

import java.util.ArrayList;

public class IndexActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Positions 0 to 3 match the indexes chosen in onCheckedChanged; the same fragment instances
     * are reused on every tab switch.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private FragmentManager fragmentManager;
    private RadioGroup radioGroup;
    /**
     * Created on the first addArt call by a logged-in user and reused on later calls.
     */
    private Dialog addDailog;
    /**
     * Read once in onCreate; loadPersonInfo updates ChatHelper but not this field, so onClick
     * checks the user as it was at creation.
     */
    private UserInfo curUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        curUser = ChatHelper.getInstance().getCurrentUser();

        fragmentList.add(new IndexFragment());
        fragmentList.add(new ArtFragment());
        fragmentList.add(new MessageListFragment());
        fragmentList.add(new MyInfoFragment());
        radioGroup = (RadioGroup) findViewById(R.id.index_tab_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);

        fragmentManager = getSupportFragmentManager();
        // Only the first fragment is added here; later tab switches use replace on the same
        // container.
        fragmentManager.beginTransaction().add(R.id.frame_container, fragmentList.get(0)).commit();
        loadPersonInfo();

    }

    /**
     * A current user id of "-1" means no one is logged in, so no request is sent; otherwise the id
     * goes into the path, e.g. "42" gives "/artist/42/info".
     */
    private void loadPersonInfo() {
        String currentUserId = ChatHelper.getInstance().getCurrentUserId();
        if (!"-1".equals(currentUserId)) {

            String url = String.format("/artist/%s/info", currentUserId);
            HttpRequestParams params = new HttpRequestParams(url);
            HttpCallback<UserInfo> callback = new HttpCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo result) {
                    ChatHelper.getInstance().setCurrentUser(result);
                }
            };
            HttpHelper.get(params, callback);
        }

    }

    /**
     * Sends logged-out users to login; otherwise it builds the dialog once, routes its close
     * button, three publish buttons and root view to this activity's onClick, and then shows it.
     */
    public void addArt(View v) {
        if (!ChatHelper.getInstance().isLoggedIn()) {
            startActivity(new Intent(IndexActivity.this, LoginActivity.class));
        } else {
            if (addDailog == null) {
                addDailog = new Dialog(this, R.style.AddArt_Dialog_Theme);
                addDailog.setContentView(R.layout.addart_dialog_layout);

                addDailog.findViewById(R.id.close_dialog).setOnClickListener(this);
                addDailog.findViewById(R.id.add_opus).setOnClickListener(this);
                addDailog.findViewById(R.id.add_article).setOnClickListener(this);
                addDailog.findViewById(R.id.add_friends).setOnClickListener(this);
                // A click on the root view matches no case in onClick, so it only dismisses the
                // dialog.
                addDailog.findViewById(R.id.rl_rootview).setOnClickListener(this);
                addDailog.setCanceledOnTouchOutside(true);
            }
            addDailog.show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Defaults to 0, so the first tab, or any id not listed, shows IndexFragment.
        int checkedIndex = 0;
        switch (checkedId) {
            case R.id.index_radiobutton:
                checkedIndex = 0;
                break;

            case R.id.art_radiobutton:
                // Returning before the transaction keeps the current fragment in the container
                // even though the tapped radio button is now checked.
                if (!ChatHelper.getInstance().isLoggedIn()) {
                    startActivity(new Intent(IndexActivity.this, LoginActivity.class));
                    return;
                } else {
                    checkedIndex = 1;
                }
                break;

            case R.id.message_radiobutton:
                if (!ChatHelper.getInstance().isLoggedIn()) {
                    startActivity(new Intent(IndexActivity.this, LoginActivity.class));
                    return;
                } else {
                    checkedIndex = 2;
                }
                break;

            case R.id.my_radiobutton:
                if (!ChatHelper.getInstance().isLoggedIn()) {
                    startActivity(new Intent(IndexActivity.this, LoginActivity.class));
                    return;
                } else {
                    checkedIndex = 3;
                }
                break;

        }

        // Example: checking my_radiobutton while logged in gives index 3, so MyInfoFragment
        // replaces whatever fragment the container held.
        fragmentManager.beginTransaction().replace(R.id.frame_container, fragmentList.get(checkedIndex)).commit();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.add_opus:
                // Only an isAuth value of 0 opens the opus publisher; any other value shows a
                // prompt whose positive button opens AuthArtistActivity.
                if (curUser.isAuth == 0) {
                    intent.setClass(this, PublisOpusActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(IndexActivity.this)
                            .setMessage("只有认证创作人才可以发布作品")
                            .setNegativeButton("稍后再说", null)
                            .setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(IndexActivity.this, AuthArtistActivity.class));
                                }
                            }).create();
                    dialog.show();
                }

                break;

            case R.id.add_article:
                intent.setClass(this, PublisArticleActivity.class);
                startActivity(intent);

                break;
            case R.id.add_friends:
                intent.setClass(this, PublishFriendsActivity.class);
                startActivity(intent);
                break;
        }
        // Runs after every click handled here, including the close button and root view, so each
        // dialog action also closes the dialog.
        if (addDailog != null) {
            addDailog.dismiss();
        }
    }

    /**
     * Zero until the first press, so the first press always shows the toast, because the current
     * time is far more than 1000 ms after 0.
     */
    private long lastbackpresstime;

    @Override
    public void onBackPressed() {
        // Example: presses at 5000 and 5600 ms are 600 ms apart, which is under 1000, so the
        // second press exits; presses at 5000 and 6200 ms are 1200 ms apart, so only the toast
        // shows.
        long backpresstime = System.currentTimeMillis();
        if ((backpresstime - lastbackpresstime) < 1000L)
            super.onBackPressed();
        else {
            ToastUtil.showToast("再按一次返回退出程序");
        }
        // Updated on every press, including one that only shows the toast, so each press is
        // measured from the press just before it.
        lastbackpresstime = backpresstime;

    }
}
