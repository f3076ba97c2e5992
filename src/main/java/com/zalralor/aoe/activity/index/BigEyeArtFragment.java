/*
 * Shows a paged feed of posts visible to the current user in a pull-to-refresh list, fetching them
 * from society/{userId}/visible and adding each parsed page to one list that the adapter displays.
 * The view is built once: the first onCreateView wires the adapter, the pull handlers, item clicks
 * and a broadcast receiver, then loads page 1, and later calls only detach the cached view from
 * its old parent. Pull-down, load-more and the BIGEYE_LIST_REFRESH broadcast all go through
 * requestData and share the page field with it. Tapping an item opens ArtDetilsActy with that
 * post's id.
 */
package com.zalralor.aoe.activity.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.art.GsonParseUtils;
import com.zalralor.aoe.activity.art.adapter.FriendCircleAdapter;
import com.zalralor.aoe.activity.art.bean.FriendCircleBean;
import com.zalralor.aoe.activity.art.bean.FriendCircleResultBean;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class BigEyeArtFragment extends Fragment {
    /**
     * Action of the broadcast that makes the feed reload from page 1; any broadcast with this
     * action received while the receiver is registered triggers requestData(1, size).
     */
    public static final String BIGEYE_LIST_REFRESH = "bigeye_list_refresh";
    private String curUserId;
    private View currentView;
    private ListView index_art_listview;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private FriendCircleAdapter friendCircleAdapter;
    /**
     * Backing list shared with the adapter; initView replaces it before the adapter is built, and
     * afterwards it is only cleared and appended to, so the adapter keeps the same instance.
     */
    private List<FriendCircleBean> friendCircleBeanList = new ArrayList<>();
    /**
     * Last page requested, counting from 1; changed by the pull handlers, the receiver and failed
     * requests, while size is sent unchanged as pageSize.
     */
    private int page = 1;
    private int size = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        curUserId = ChatHelper.getInstance().getCurrentUserId();
        // The view is kept across calls, so the adapter, listeners and receiver are set up and the
        // first page is loaded only once.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.fragment_big_eye_art, container, false);
            ptrClassicFrameLayout = (PtrClassicFrameLayout) currentView.findViewById(R.id.pull_load_layout);
            index_art_listview = (ListView) currentView.findViewById(R.id.index_art_listview);
            initView();
            setListeners();
            initBroadCast();
            requestData(page, size);
        } else {
            // The cached view may still sit in the ViewPager from an earlier call and must be
            // removed before it is returned, since a view can have only one parent; the cast
            // throws ClassCastException if the parent is any other type.
            ViewPager parent = (ViewPager) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
        }
        return currentView;
    }

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter(BIGEYE_LIST_REFRESH);
        // Registered on the hosting activity, so onDestroy must unregister it from that same
        // activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void setListeners() {
        index_art_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ArtDetilsActy.class);
                // The position indexes friendCircleBeanList directly, which holds because the list
                // has no header views; the post's id travels in the "data" extra.
                intent.putExtra("data", friendCircleBeanList.get(position).getId());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Height in pixels of the default display, passed with the width to the adapter.
     */
    protected int calculateScreen() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    protected int calculateWidthScreen() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    private void initView() {
        friendCircleBeanList = new ArrayList<FriendCircleBean>();
        friendCircleAdapter = new FriendCircleAdapter(getActivity(), friendCircleBeanList, calculateScreen(), calculateWidthScreen());
        index_art_listview.setAdapter(friendCircleAdapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The page is advanced before the request, so each load-more asks for the next
                // page; pages count from 1. A failed request steps it back to the page before.
                page++;
                requestData(page, size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                // Cleared and redrawn before the request so old items vanish at once; onSuccess
                // clears again for page 1, which changes nothing more.
                friendCircleBeanList.clear();
                friendCircleAdapter.notifyDataSetChanged();
                requestData(page, size);
            }
        });
    }

    /**
     * The parameter page shadows the field; the callbacks capture this request's page, so a late
     * response acts on the page it asked for, not on whatever the field holds by then.
     */
    private void requestData(final int page, int size) {
        String request = String.format("society/%s/visible", ChatHelper.getInstance().getCurrentUserId());
        HttpRequestParams params = new HttpRequestParams(request);
        params.addBodyParameter("pageNo", String.valueOf(page));
        params.addBodyParameter("pageSize", String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Page 1 replaces the list, which keeps the broadcast reload from duplicating
                // items, since that path does not clear beforehand; later pages are appended.
                if (page == 1) {
                    friendCircleBeanList.clear();
                }
                FriendCircleResultBean resultBean = GsonParseUtils.getFriendCircleList(result);
                friendCircleBeanList.addAll(resultBean.getList());
                friendCircleAdapter.notifyDataSetChanged();
                ptrClassicFrameLayout.refreshComplete();
            }

            @Override
            public void onBackError(String msg) {
                super.onBackError(msg);
                ptrClassicFrameLayout.refreshComplete();
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                // Sets the field to one below the failed page so the next load-more, which
                // increments first, retries it: page 3 fails, the field becomes 2, and the next
                // load-more asks for 3 again.
                BigEyeArtFragment.this.page = page - 1;
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ending the indicator here stops it after an HTTP error too, where onHttpError
                // itself does not call refreshComplete.
                ptrClassicFrameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params, callback);
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only in the branch that inflates the view, so a null view
        // means it was never registered; unregistering an unregistered receiver throws
        // IllegalArgumentException.
        if (currentView != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // Frees the xUtils in-memory image cache when the fragment goes away.
        x.image().clearMemCache();
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BIGEYE_LIST_REFRESH)) {
                // Resets to page 1 without clearing; the list is replaced when the page-1 response
                // arrives.
                page = 1;
                requestData(page, size);
            }
        }
    };
}
