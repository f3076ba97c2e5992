/*
 * Reads the photo list and start index from the intent, fills the pager with one full-screen
 * ImageView per photo and jumps to the start index. Each page is built in instantiateItem, which
 * loads the image from the bean's URL. It is removed again in destroyItem, so only the pages the
 * pager currently holds exist as views.
 */
package com.zalralor.aoe.activity.utils;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.art.bean.SocietyImageBean;
import com.zalralor.aoe.util.EasyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a circle post full-screen, one pager page each, starting at "index" of
 * "pathList" (a list of SocietyImageBean). A tap closes it.
 */
public class ShowPhotoActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Stays empty when the extra is missing, which gives a pager with no pages.
     */
    private List<SocietyImageBean> pathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        List<SocietyImageBean> list = (List<SocietyImageBean>) getIntent().getSerializableExtra("pathList");
        if (list != null) {
            pathList.addAll(list);
        }
        viewPager = (ViewPager) findViewById(R.id.photo_viewpager);
        viewPager.setAdapter(new PhotoAdapter());
        // Set after the adapter, because the pager needs the page count. ViewPager clamps an index
        // past the end to the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the ImageView itself, so identity decides the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ShowPhotoActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any photo closes the whole viewer.
                    finish();
                }
            });
            EasyUtil.loadSocietyImage(imageView, pathList.get(position).getImageUrl(), ShowPhotoActivity.this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
