package com.zalralor.aoe.activity.index;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.art.ArtArticeFragment;

/**
 * 艺术圈 tab: followed feed, circle feed and articles, one pager page each.
 */
public class ArtFragment extends BaseFragment {

    /**
     * Titles and pages are matched by index, so both must keep the same order.
     */
    private String[] titles = {"关注", "朋友圈", "文章"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built anew each time: the child fragment manager the pager used before is
        // gone once IndexActivity has replaced this tab.
        View view = inflater.inflate(R.layout.fragment_art, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.art_viewpager);
        // The pager's saved state is not brought back either: it names pages of that old manager.
        viewPager.setSaveEnabled(false);
        viewPager.setAdapter(new ArtPageAdapter(getChildFragmentManager()));
        // Links tab selection and paging. The tab titles then come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * A page is made anew each time the pager shows it again (after a swipe away or a return to
     * this tab), so it starts over at its first page with the newest items.
     */
    class ArtPageAdapter extends FragmentStatePagerAdapter {
        public ArtPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FollowFragment();
                case 1:
                    return new BigEyeArtFragment();
                default:
                    return new ArtArticeFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
