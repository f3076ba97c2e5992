package com.zalralor.aoe.activity.index;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.art.ArtArticeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 艺术圈 tab: followed feed, circle feed and articles, one pager page each.
 */
public class ArtFragment extends BaseFragment {

    /**
     * Titles and fragments are matched by index, so both must keep the same order.
     */
    private String[] titles = {"关注", "朋友圈", "文章"};
    private List<Fragment> fragmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages are made once and kept, like the tab fragments of IndexActivity, so a page
        // keeps its loaded list when the tab is shown again.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            fragmentList.add(new FollowFragment());
            fragmentList.add(new BigEyeArtFragment());
            fragmentList.add(new ArtArticeFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built anew each time: the child fragment manager the pager used before is
        // gone once IndexActivity has replaced this tab.
        View view = inflater.inflate(R.layout.fragment_art, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.art_viewpager);
        viewPager.setAdapter(new ArtPageAdapter(getChildFragmentManager()));
        // Links tab selection and paging. The tab titles then come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    class ArtPageAdapter extends FragmentPagerAdapter {
        public ArtPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
