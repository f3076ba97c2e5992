/*
 * Hosts a two-tab pager of favorites, with works in the first tab and articles in the second.
 * onCreate builds the tab titles and the fragment list in the same order, and TabPageAdapter
 * serves both by position, so tab i shows fragment i.
 */
package com.zalralor.aoe.activity.my;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragmentActivity;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 * <p>
 * Two tabs, works and articles, each backed by its own fragment.
 */

public class FavoritesActivity extends BaseFragmentActivity {

    private EaseTitleBar titleBar;
    private TabLayout tabLayout;
    private List<Fragment> fragementList;
    private List<String> tabStrList;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabStrList = new ArrayList<>();
        tabStrList.add("作品");
        tabStrList.add("文章");
        // These tabs are added before the pager is attached. setupWithViewPager at the end
        // repopulates the tabs from getPageTitle, so either way the labels come from tabStrList.
        tabLayout.addTab(tabLayout.newTab().setText(tabStrList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabStrList.get(1)));

        fragementList = new ArrayList<Fragment>();
        // This order must match tabStrList, because the adapter looks up both lists with the same
        // position.
        fragementList.add(new OpusFavoritesFragment());
        fragementList.add(new ArticleFavoritesFragment());
        viewPager = (ViewPager) findViewById(R.id.favorites_viewpager);
        viewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager()));

        tabLayout.setupWithViewPager(viewPager);

    }

    class TabPageAdapter extends FragmentPagerAdapter {
        public TabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands out the instances built in onCreate. FragmentPagerAdapter asks for an item
            // only when the manager does not already hold a fragment for that position.
            return fragementList.get(position);
        }

        @Override
        public int getCount() {
            return fragementList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabStrList.get(position);
        }
    }
}
