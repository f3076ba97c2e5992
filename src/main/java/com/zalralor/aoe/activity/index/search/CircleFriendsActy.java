/*
 * Lists the current user's feed items in pages, fetching page 1 as soon as the screen is created,
 * and opens an item's detail screen on tap. Pull-to-refresh and the refresh broadcast from
 * DynamicFragment both reset to page 1, clear the list and fetch again, while load-more advances
 * the page. requestData builds a path containing the current user id, posts the paging values and
 * appends the parsed rows. It then switches between the list and an empty-state layout depending
 * on whether any rows are held. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.zalralor.aoe.activity.index.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.art.GsonParseUtils;
import com.zalralor.aoe.activity.art.bean.FriendCircleBean;
import com.zalralor.aoe.activity.art.bean.FriendCircleResultBean;
import com.zalralor.aoe.activity.index.ArtDetilsActy;
import com.zalralor.aoe.activity.index.adapter.DynamicAdaper;
import com.zalralor.aoe.activity.my.DynamicFragment;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class CircleFriendsActy extends BaseActivity {

    private ListView listView;
    private LinearLayout noMoreLayout;
    private DynamicAdaper adaper;
    private PtrClassicFrameLayout frameLayout;
    private ImageView leftIV;
    /**
     * Held by reference by the adapter; rows are added and cleared here and shown after
     * notifyDataSetChanged.
     */
    private List<FriendCircleBean> list;
    private int page = 1;
    private int size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_circle_friends);

        // The list must exist before initView hands it to the adapter, and the request's callbacks
        // rely on frameLayout and noMoreLayout that initView looks up.
        list = new ArrayList<>();
        initView();
        requestData(page, size);
        setListeners();
        initBroadCast();
    }

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter(DynamicFragment.REFRESH);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate; unregistering happens before
        // super.onDestroy.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DynamicFragment.REFRESH)) {
                // A refresh broadcast behaves exactly like pull-to-refresh: page 1, empty list,
                // new request.
                page = 1;
                list.clear();
                adaper.notifyDataSetChanged();
                requestData(page, size);
            }
        }
    };

    private void initView() {
        noMoreLayout = (LinearLayout) findViewById(R.id.no_more);
        leftIV = (ImageView) findViewById(R.id.left);
        frameLayout = ((PtrClassicFrameLayout) findViewById(R.id
                .pull_load_layout));
        listView = (ListView) findViewById(R.id.index_art_listview);
        adaper = new DynamicAdaper(list, this);
        listView.setAdapter(adaper);
    }

    private void setListeners() {
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                page++;
                requestData(page, size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                list.clear();
                adaper.notifyDataSetChanged();
                requestData(page, size);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                Intent intent = new Intent();
                intent.setClass(CircleFriendsActy.this, ArtDetilsActy.class);
                // Sends the tapped row's id under "data"; position maps straight into list because
                // the adapter wraps it.
                intent.putExtra("data", list.get(position).getId());
                startActivity(intent);
            }
        });

        leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Declared final so the error callback can roll the page field back relative to the page this
     * call requested.
     */
    private void requestData(final int page, final int size) {
        // The current user id appears both in the path and as the currentArtistId body parameter.
        String str = String.format("society/%s/artist", ChatHelper.getInstance
                ().getCurrentUserId());
        HttpRequestParams params = new HttpRequestParams(str);
        params.addBodyParameter("currentArtistId", ChatHelper.getInstance()
                .getCurrentUserId());
        params.addBodyParameter("pageNo", String.valueOf(page));
        params.addBodyParameter("pageSize", String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    FriendCircleResultBean friendCircleResultBean =
                            GsonParseUtils.getFriendCircleList(result
                                    .toString());
                    list.addAll(friendCircleResultBean.getList());
                    // Visibility depends on the whole accumulated list, not just this page. An
                    // empty page 1 shows the empty layout, but an empty later page keeps the list
                    // visible because earlier rows remain.
                    if (list.size() > 0) {
                        frameLayout.setVisibility(View.VISIBLE);
                        noMoreLayout.setVisibility(View.GONE);
                    } else {
                        noMoreLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.GONE);
                    }
                    adaper.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                // E.g. a failed page 2 request leaves page at 1, so the next load-more requests
                // page 2 again.
                CircleFriendsActy.this.page = page - 1;
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the pull or load-more animation for this request.
                frameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params, callback);
    }
}
