/*
 * Builds the home tab: a list of mixed works and articles loaded page by page, topped by a header
 * carousel of featured articles that advances itself on a timer. onCreateView inflates the layout
 * once and keeps it in currentView, so later calls only detach the kept view and return it with
 * its data. One request fills beans; its callback then builds the pager pages and indicator dots
 * on the UI thread. The list pages come from loadData, driven by pull-to-refresh, load-more and an
 * OK return from a detail screen. A Handler message with what 0 steps the carousel and reposts
 * itself until onDestroyView removes it.
 */
package com.zalralor.aoe.activity.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.adapter.MixListViewAdapter;
import com.zalralor.aoe.domain.ArtistProductBean;
import com.zalralor.aoe.domain.MixItem;
import com.zalralor.aoe.domain.MixList;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.umeng.socialize.utils.Log;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class IndexFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private EaseTitleBar index_titlerBar;//作品/文章的标题栏
    private ViewPager indexViewPager;
    private LinearLayout indicatorLayout;
    /**
     * One ImageView per featured article, in the server's order; its length is the pager's page
     * count and the modulus for both the auto-advance and the indicator index.
     */
    private ImageView[] imageViews;//ViewPager图片集合
    /**
     * Only the Handler changes this, so a manual swipe does not change which page the next timed
     * step goes to.
     */
    private int currentItem = 0;//viewpager的当前页面
    private ListView listView;
    private View headerView;
    /**
     * Kept root view; non-null means the list, the header and the loaded data already exist.
     */
    private View currentView;
    private String userId;
    private ArtistProductBean[] beans;
    private MixListViewAdapter adapter;
    /**
     * Backing list shared with the adapter; loadData appends to it and refresh clears it, each
     * followed by notifyDataSetChanged.
     */
    private List<MixItem> mData;
    /**
     * Count of list pages loaded so far; requests ask for pageNo + 1 and only the success callback
     * increments it, so after a failed request load-more asks for the same page again.
     */
    private int pageNo = 0;
    private int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; initListView adds it as the list header and initADLayout
        // fills it once the featured request answers.
        headerView = inflater.inflate(R.layout.ad_viewpager_layout, null);
        // On first creation initListView must run before loadData, because the request's callback
        // writes into mData and the adapter that initListView creates.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.fragment_index, container, false);
            userId = ChatHelper.getInstance().getCurrentUserId();
            pageNo = 0;
            initListView(currentView);
            loadAD();
            loadData();
        } else {
            // The kept view may still be attached to the previous container; adding a view that
            // already has a parent throws, so it is removed first.
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
        }

        return currentView;
    }

    /**
     * 加载广告
     */
    private void loadAD() {
        String adrepurl = String.format("article/%s/top", ChatHelper.getInstance().getCurrentUserId());
        HttpRequestParams params = new HttpRequestParams(adrepurl);
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body is parsed twice: org.json extracts the list array, then Gson maps
                    // that array's text to ArtistProductBean objects through the generic
                    // TypeToken. A body without list throws JSONException, which is only printed,
                    // so no carousel is built.
                    String liststr = new JSONObject(result).getJSONArray("list").toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ArtistProductBean>>() {
                    }.getType();

                    List<ArtistProductBean> beanlist = gson.fromJson(liststr, type);


                    // With an empty list the array is empty, and the carousel is then built with
                    // no pages, no dots and no timer.
                    beans = new ArtistProductBean[beanlist.size()];
                    for (int i = 0; i < beanlist.size() && i < beans.length; i++) {
                        beans[i] = beanlist.get(i);
                    }

                    // View changes are posted with runOnUiThread, which runs the Runnable at once
                    // if the callback is already on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initADLayout(headerView);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        HttpHelper.get(params, callback);
    }

    private void loadData() {
        String url = String.format("article/%s/mainpage", userId);
        HttpRequestParams params = new HttpRequestParams(url);
        // Server pages start at 1: with pageNo 0 the request asks for page 1 of 10 items.
        params.addBodyParameter("pageNo", Integer.toString(pageNo + 1));
        params.addBodyParameter("pageSize", Integer.toString(pageSize));
        HttpCallback<MixList> callback = new HttpCallback<MixList>() {
            @Override
            public void onSuccess(MixList result) {
                // Appends instead of replacing, so the list grows across load-more calls; refresh
                // empties it first.
                pageNo++;
                mData.addAll(result.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the pull-down or pull-up animation once the request has finished.
                ptrClassicFrameLayout.refreshComplete();
            }
        };
        HttpHelper.get(params, callback);
    }

    //初始化广告部分
    private void initADLayout(View view) {
        indexViewPager = (ViewPager) view.findViewById(R.id.index_viewpager);
        indexViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the carousel, the list and the pull layout above it are
                // asked not to intercept touches, so horizontal swipes page the ads instead of
                // scrolling or refreshing. Returning false lets the ViewPager still handle the
                // event.
                indexViewPager.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        indicatorLayout = (LinearLayout) view.findViewById(R.id.index_viewpager_indicator);

        // Dots are created in the same loop as the pages, so indicator child i belongs to page i.
        imageViews = new ImageView[beans.length];
        for (int i = 0; i < imageViews.length; i++) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A final copy, so each click listener opens its own article.
            final ArtistProductBean abean = beans[i];
            EasyUtil.loadArticleImage(imageView,abean.imageurl);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ArticleDetailActivity.class);
                    intent.putExtra("articleId", abean.id);
                    startActivityForResult(intent, 0);
                }
            });
            imageViews[i] = imageView;


            ImageView pointView = new ImageView(getContext());
            LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            // The first dot starts selected because the pager opens on page 0; every other dot
            // gets a 15 px left margin, so only the first sits flush.
            if (i == 0) {
                pointView.setImageResource(R.drawable.point_selected);
            } else {
                pointView.setImageResource(R.drawable.point_normal);
                llparams.leftMargin = 15;
            }
            pointView.setLayoutParams(llparams);
            indicatorLayout.addView(pointView);
        }

        // The adapter is set only after imageViews is filled, since getCount reads its length.
        indexViewPager.setAdapter(new IndexViewPager());
        indexViewPager.addOnPageChangeListener(this);
        // 没有广告时不启动自动轮播
        if (imageViews.length > 0) {
            // The first step comes after 2 s, and handleMessage then repeats every 5 s.
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private void initListView(View currentView) {
        index_titlerBar = (EaseTitleBar) currentView.findViewById(R.id.index_titlerBar);
        index_titlerBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        ptrClassicFrameLayout = (PtrClassicFrameLayout) currentView.findViewById(R.id.pull_load_layout);
        listView = (ListView) currentView.findViewById(R.id.index_art_listview);
        // The header takes list position 0, which onItemClick skips and offsets for.
        listView.addHeaderView(headerView);
        mData = new ArrayList<>();
        adapter = new MixListViewAdapter(getActivity(), mData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pulling down reloads from page 1; pulling up at the end of the list appends the next
        // page.
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
    }

    private void refresh() {
        // Resets paging and empties the list before the request, so the next success fills page 1
        // and sets pageNo to 1.
        pageNo = 0;
        mData.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Wraps from the last page to the first: with 3 ads, 2 becomes (2 + 1) % 3 =
                    // 0.
                    currentItem = (currentItem + 1) % imageViews.length;
                    indexViewPager.setCurrentItem(currentItem);
                    handler.sendEmptyMessageDelayed(0, 5000);
                    break;
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        position = position % imageViews.length;
        // Dot i is lit only when i equals the selected page, and every other dot is reset, so
        // swipes and timed steps both move the indicator.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            if (position == i) {
                imageView.setImageResource(R.drawable.point_selected);
            } else {
                imageView.setImageResource(R.drawable.point_normal);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Serves the prebuilt image views instead of creating pages; each view object is its own page
     * key, which isViewFromObject compares by identity.
     */
    class IndexViewPager extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position = position % imageViews.length;
            View v = imageViews[position];
            // The modulus maps any position onto the image array.
            container.removeView(v);//如果不移出已显示的view，会报已有parent的异常
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page from the container; the view stays in imageViews and is added
            // again when the pager asks for that page.
            container.removeView((View) object);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//listview的item点击事件

        Intent intent = new Intent();
        // Position 0 is the carousel header, which has no entry in mData; the rows below are
        // offset by one, so list row 1 is mData item 0.
        if (position == 0) {
            return;
        }
        MixItem bean = mData.get(position - 1);

        // Content type 0 opens a work's detail screen with productId, and any other type opens an
        // article with articleId. Both use request code 0, so an OK return reloads the list.
        if (bean.getContentType() == 0) {
            intent.setClass(getContext(), OpusDetailActivity.class);
            intent.putExtra("productId", bean.getContentId());
            startActivityForResult(intent, 0);
        } else {
            intent.setClass(getContext(), ArticleDetailActivity.class);
            intent.putExtra("articleId", bean.getContentId());
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a reload; backing out normally yields RESULT_CANCELED
        // and keeps the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the image loader's memory cache and removes pending carousel steps, so no step
        // runs after the view is destroyed.
        x.image().clearMemCache();
        handler.removeMessages(0);
        Log.e("IndexFragment", "IndexFragment");
    }
}
