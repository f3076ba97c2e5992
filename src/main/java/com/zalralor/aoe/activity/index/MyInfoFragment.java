/*
 * Runs the profile tab. It shows the current user's avatar, name, follow, fan and favorite counts
 * and certification state, and it opens the matching screen for each row tap. The root view is
 * inflated once, kept, and detached from its old ViewPager parent when reused. The profile is
 * fetched at first creation and again after an OK return from the certification form, while the
 * three counts are fetched on every onResume. Both requests build their paths from userInfo, which
 * onCreateView reads from ChatHelper and the profile callback replaces.
 */
package com.zalralor.aoe.activity.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.chat.ContactListActivity;
import com.zalralor.aoe.activity.my.AuthArtistActivity;
import com.zalralor.aoe.activity.my.AuthStatusActivity;
import com.zalralor.aoe.activity.my.FansActivity;
import com.zalralor.aoe.activity.my.FavoritesActivity;
import com.zalralor.aoe.activity.my.FollowActivity;
import com.zalralor.aoe.activity.my.HomePageActivity;
import com.zalralor.aoe.activity.my.RewardRecordActivity;
import com.zalralor.aoe.activity.my.ScoreCenterActivity;
import com.zalralor.aoe.activity.settings.SettingsActivity;
import com.zalralor.aoe.domain.FollowNums;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.widget.ShowAvatorDialog;

public class MyInfoFragment extends BaseFragment implements View.OnClickListener {
    private TextView followTv;
    private TextView fansTv;
    private TextView favoritesTv;
    private TextView isauth;
    private View authlayout;
    /**
     * Current user snapshot; onClick reads its authenStatu to choose the certification screen.
     */
    private UserInfo userInfo;

    private View currentView;
    /**
     * Request code for the certification form, so only that form's OK return fetches the profile
     * again.
     */
    private static final int AUTH_ARTIST=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the branch, so a reused view also works against the latest user stored in
        // ChatHelper.
        userInfo = ChatHelper.getInstance().getCurrentUser();
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.fragment_my_info, container, false);
            initView(currentView);
            loadInfo();
        } else {
            // Detaches the kept view from the ViewPager that held it, so it can be returned and
            // added again.
            ViewPager parent = (ViewPager) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
        }
        return currentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Counts are fetched on each return to the tab, so changes made on the follow, fan or
        // favorite screens show up.
        loadNUms();
    }

    private void loadNUms() {
        String path = String.format("artist/%s/favorite/info", userInfo.id);
        HttpRequestParams params = new HttpRequestParams(path);
        HttpCallback<FollowNums> callBcak = new HttpCallback<FollowNums>() {
            @Override
            public void onSuccess(FollowNums result) {
                // Writes into the labels that initView found, so initView must have run first;
                // onCreateView always runs it before the first onResume.
                followTv.setText(Integer.toString(result.interestNum));
                fansTv.setText(Integer.toString(result.fansNum));
                favoritesTv.setText(Integer.toString(result.favorateNum));
            }
        };
        HttpHelper.get(params, callBcak);
    }

    private void loadInfo() {
        String url = String.format("/artist/%s/info", userInfo.id);
        HttpRequestParams params = new HttpRequestParams(url);
        HttpCallback<UserInfo> callback = new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {

                // Stores the fresh profile in ChatHelper before using it, so other code reading
                // the current user from there, including the avatar click, sees the same data.
                ChatHelper.getInstance().setCurrentUser(result);
                userInfo = result;
                // Posted to the kept view, so that a tab left before the answer shows it on return.
                currentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status codes map to labels: 3 certified, 0 not certified, 9 rejected, 2
                        // pending review. Any other code leaves the label as it was.
                        if (userInfo.authenStatu == 3) {
                            isauth.setText("已认证");
                        } else if (userInfo.authenStatu == 0) {
                            isauth.setText("未认证");
                        } else if (userInfo.authenStatu == 9) {
                            isauth.setText("未通过");
                        } else if (userInfo.authenStatu == 2) {
                            isauth.setText("待审核");
                        }
                        // The certification row becomes clickable only once a profile has arrived,
                        // because onClick branches on its status.
                        authlayout.setOnClickListener(MyInfoFragment.this);
                    }
                });
            }
        };
        HttpHelper.get(params, callback);
    }

    private void initView(View view) {
        view.findViewById(R.id.my_follow).setOnClickListener(this);
        view.findViewById(R.id.my_fans).setOnClickListener(this);
        view.findViewById(R.id.my_favorites).setOnClickListener(this);
        view.findViewById(R.id.home_page).setOnClickListener(this);
        view.findViewById(R.id.contacts).setOnClickListener(this);
        view.findViewById(R.id.score_center).setOnClickListener(this);
        view.findViewById(R.id.record).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);

        followTv = (TextView) view.findViewById(R.id.tv_follow_num);
        fansTv = (TextView) view.findViewById(R.id.tv_fans_num);
        favoritesTv = (TextView) view.findViewById(R.id.tv_favorites_num);
        ImageView avatar = (ImageView) view.findViewById(R.id.header_icon);
        // The avatar and the name are set from the cached user at creation, and loadInfo does not
        // update them.
        EasyUtil.loadAvatar(avatar, userInfo.id, userInfo.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAvatorDialog dialog = new ShowAvatorDialog(getActivity());
                dialog.show();
                // Reads the user from ChatHelper at click time, so a profile stored later by
                // loadInfo is the one shown.
                dialog.showAvator(ChatHelper.getInstance().getCurrentUser().avatar, getActivity(), ChatHelper.getInstance().getCurrentUserId());
            }
        });
        TextView nameTv = (TextView) view.findViewById(R.id.username);
        nameTv.setText(userInfo.nickName);
        isauth = (TextView) view.findViewById(R.id.isauth);
        authlayout = view.findViewById(R.id.auth_artist);
    }

    @Override
    public void onClick(View view) {
        // One Intent serves whichever row was tapped; only the certification row starts its screen
        // for a result.
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.contacts:
                intent.setClass(getContext(), ContactListActivity.class);
                startActivity(intent);
                break;
            case R.id.settings:
                intent.setClass(getContext(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.my_follow:
                intent.setClass(getContext(), FollowActivity.class);
                startActivity(intent);
                break;
            case R.id.my_fans:
                intent.setClass(getContext(), FansActivity.class);
                startActivity(intent);
                break;
            case R.id.my_favorites:
                intent.setClass(getContext(), FavoritesActivity.class);
                startActivity(intent);
                break;
            case R.id.auth_artist:
                // Status 0 (not certified) or 9 (rejected) opens the form and waits for its
                // result. Any other status, such as pending 2 or certified 3, only opens the
                // status screen.
                if (userInfo.authenStatu==0||userInfo.authenStatu==9) {
                    intent.setClass(getContext(), AuthArtistActivity.class);
                    startActivityForResult(intent,AUTH_ARTIST);
                } else {
                    intent.setClass(getContext(), AuthStatusActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.home_page:
                intent.setClass(getContext(), HomePageActivity.class);
                startActivity(intent);
                break;
            case R.id.score_center:
                intent.setClass(getContext(), ScoreCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.record:
                intent.setClass(getContext(), RewardRecordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK return from the form fetches the profile again, so the label shows the new status.
        if (resultCode== Activity.RESULT_OK) {
            switch (requestCode) {
                case AUTH_ARTIST:
                    loadInfo();
                    break;
                default:
                    break;
            }
        }
    }
}
