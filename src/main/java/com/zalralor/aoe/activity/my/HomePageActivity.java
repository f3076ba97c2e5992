/*
 * Fills a profile header for the current user above a three-tab pager of works, articles and
 * dynamics. onCreate reads the user once from ChatHelper and sets the avatar, name, signature,
 * badge, star sign, city and gender from its fields. It then pairs the titles array with the
 * fragment list by position through HomePageAdapter. Tapping the avatar opens a dialog that shows
 * it.
 */
package com.zalralor.aoe.activity.my;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.widget.ShowAvatorDialog;

import java.util.ArrayList;

public class HomePageActivity extends FragmentActivity {
    private ImageView avatarIv;
    private TextView nameTv;
    private TextView descTv;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private String[] titles = {"作品", "文章", "动态"};
    private UserInfo curUser;
    private ImageView starImage;
    private ImageView genderImage;
    private ImageView addVImage;
    private TextView cityText;
    private TextView starTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // curUser is read once here, so the header fields reflect the user as it was when the
        // screen was created.
        curUser = ChatHelper.getInstance().getCurrentUser();
        avatarIv = (ImageView) findViewById(R.id.avatar_image);
        EasyUtil.loadAvatar(avatarIv, curUser.id, curUser.avatar);
        nameTv = (TextView) this.findViewById(R.id.name_textview);
        nameTv.setText(curUser.nickName);
        descTv = (TextView) this.findViewById(R.id.desc_textview);
        descTv.setText(curUser.signature);
        tabLayout = (TabLayout) this.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        // The titles and fragments share positions, and HomePageAdapter indexes both with the same
        // value.
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(titles[2]));
        fragments.add(new OpusFragment());
        fragments.add(new ArticleFragment());
        fragments.add(new DynamicFragment());
        viewPager.setAdapter(new HomePageAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        starImage = (ImageView) this.findViewById(R.id.star_im);
        starTextView = (TextView) this.findViewById(R.id.star_name);
        cityText = (TextView) this.findViewById(R.id.city);
        addVImage = (ImageView) this.findViewById(R.id.add_v);
        genderImage = (ImageView) this.findViewById(R.id.gender);

        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAvatorDialog dialog = new ShowAvatorDialog(HomePageActivity.this);
                dialog.show();
                // The dialog is shown before its image is set. The avatar comes from a fresh
                // ChatHelper lookup at tap time rather than from curUser.
                dialog.showAvator(ChatHelper.getInstance().getCurrentUser().avatar, HomePageActivity.this, curUser.id);
            }
        });

        //认证标识
        if (curUser.isAuth == 0) {
            addVImage.setVisibility(View.VISIBLE);
        } else {
            addVImage.setVisibility(View.GONE);

        }

        //星座
        if (!TextUtils.isEmpty(curUser.birthDay)) {
            // getStar's result is used as an index into both star arrays. Values outside 0 to 11
            // leave the star views unset.
            int result = EasyUtil.getStar(curUser.birthDay);
            if (result >= 0 && result < 12) {
                TypedArray icons = getResources().obtainTypedArray(R.array.star_icon);
                int res = icons.getResourceId(result, 0);
                // Recycled right after the read, since the resource id is a plain int and needs
                // nothing more from the TypedArray.
                icons.recycle();
                String[] starnames = getResources().getStringArray(R.array.star_name);
                String starName = starnames[result];
                starImage.setImageResource(res);
                starTextView.setText(starName);
            }
        }

        //城市
        if ("北京市".equals(curUser.province)) {
            cityText.setText(curUser.province);
        } else {
            cityText.setText(curUser.city);
        }

        //性别
        if ("0".equals(curUser.sex)) {
            genderImage.setImageResource(R.drawable.icon_boy);
        } else {
            genderImage.setImageResource(R.drawable.icon_gril);
        }

    }

    /**
     * Takes a View parameter so it matches the signature of a click handler.
     */
    public void back(View v) {
        onBackPressed();
    }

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
            // Tab labels come from titles by position, and setupWithViewPager uses them to fill
            // the tabs.
            return titles[position];
        }
    }
}
