/*
 * Fetches one user's profile by the id in the launching intent, then fills the header and builds
 * three tabs, each a fragment. The views are looked up and the tabs created only inside the
 * success callback, so nothing is filled in until the profile arrives. Before the fragments are
 * built, the profile is put back into the intent as the "userInfo" extra. Each fragment then
 * receives the intent's extras as its arguments, giving it both userId and userInfo.
 */
package com.zalralor.aoe.activity.my;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragmentActivity;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.widget.ShowAvatorDialog;

import java.util.ArrayList;

public class UserHomePageActivity extends BaseFragmentActivity {

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView descTv;

    private UserInfo userInfo;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab titles; indexes match the order in which initView adds the fragments.
     */
    private String[] titles = new String[]{"作品", "文章", "动态"};
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Intent intent;
    private String userId;
    private ImageView addVImage;
    private TextView starTextView;
    private ImageView starImage;
    private TextView cityText;
    private ImageView genderImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        intent = getIntent();
        userId = intent.getStringExtra("userId");
        requestData();
    }

    private void requestData() {
        String requrl = String.format("artist/%s/info", userId);
        HttpRequestParams param = new HttpRequestParams(requrl);
        HttpCallback<UserInfo> callback = new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                userInfo = result;
                // Must happen before initView, which hands intent.getExtras() to each fragment;
                // UserDynamicFragment reads userInfo from those arguments.
                intent.putExtra("userInfo", userInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // initView runs first because initViewData writes to the views it looks
                        // up.
                        initView();
                        initViewData();
                    }
                });

            }
        };
        HttpHelper.get(param, callback);
    }

    private void initViewData() {
        EasyUtil.loadAvatar(avatarIv, userInfo.id, userInfo.avatar);
        nameTv.setText(userInfo.nickName);
        descTv.setText(userInfo.signature);
        // isAuth 0 shows the verified badge; any other value hides it.
        if (userInfo.isAuth == 0) {
            addVImage.setVisibility(View.VISIBLE);
        } else {
            addVImage.setVisibility(View.GONE);
        }
        // getStar yields an index into two parallel resource arrays of icons and names; any value
        // outside 0..11 leaves the star views untouched.
        int starIndex = EasyUtil.getStar(userInfo.birthDay);
        if (starIndex >= 0 && starIndex < 12) {
            TypedArray array = getResources().obtainTypedArray(R.array.star_icon);
            String[] nameArray = getResources().getStringArray(R.array.star_name);
            starImage.setImageResource(array.getResourceId(starIndex, 0));
            // The TypedArray is recycled once the resource id is read; the name comes from a plain
            // String array.
            array.recycle();
            starTextView.setText(nameArray[starIndex]);
        }
        // For this one province value the province itself is shown instead of the city.
        if ("北京市".equals(userInfo.province)){
            cityText.setText(userInfo.province);
        }else {
            cityText.setText(userInfo.city);
        }
        // Only "0" picks the boy icon; any other value, including null, shows the girl icon.
        if ("0".equals(userInfo.sex)) {
            genderImage.setImageResource(R.drawable.icon_boy);
        } else {
            genderImage.setImageResource(R.drawable.icon_gril);
        }
    }

    private void initView() {
        avatarIv = (ImageView) findViewById(R.id.avatar_image);
        nameTv = (TextView) findViewById(R.id.name_textview);
        descTv = (TextView) findViewById(R.id.desc_textview);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // setupWithViewPager below rebuilds the tabs from the adapter's page titles, so these
        // three tabs are replaced by tabs with the same titles.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[2]));

        UserOpusFragment userOpusFragment = new UserOpusFragment();
        userOpusFragment.setArguments(intent.getExtras());
        UserArticleFragment userArticleFragment = new UserArticleFragment();
        userArticleFragment.setArguments(intent.getExtras());
        UserDynamicFragment userDynamicFragment = new UserDynamicFragment();
        userDynamicFragment.setArguments(intent.getExtras());
        fragments.add(userOpusFragment);
        fragments.add(userArticleFragment);
        fragments.add(userDynamicFragment);
        // The adapter reads the fragments list, so the list is filled before the adapter is
        // attached.
        viewPager.setAdapter(new HomePageAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        starImage = (ImageView) findViewById(R.id.star_im);
        starTextView = (TextView) findViewById(R.id.star_name);
        cityText = (TextView) findViewById(R.id.city);
        addVImage = (ImageView) findViewById(R.id.add_v);
        genderImage = (ImageView) findViewById(R.id.gender);

        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAvatorDialog dialog = new ShowAvatorDialog(UserHomePageActivity.this);
                dialog.show();
                // Opens a dialog showing this user's avatar.
                dialog.showAvator(userInfo.avatar, UserHomePageActivity.this, userInfo.id);
            }
        });
    }

    public void back(View v) {
        onBackPressed();
    }

    /**
     * Serves the prebuilt fragments and titles by position; both hold three entries.
     */
    class HomePageAdapter extends FragmentPagerAdapter {

        public HomePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
