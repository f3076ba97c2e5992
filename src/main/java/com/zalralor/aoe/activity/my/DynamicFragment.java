/*
 * Shows the current artist's posts as a paged list, with pull-to-refresh and load-more. page and
 * list are shared: refresh and the REFRESH broadcast reset page to 1 and clear the list, load-more
 * increments page, and each successful response appends to the list. The receiver is registered on
 * the host activity in onCreateView and unregistered in onDestroyView. Tapping a row opens
 * ArtDetilsActy with that post's id.
 */
package com.zalralor.aoe.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.art.GsonParseUtils;
import com.zalralor.aoe.activity.art.bean.FriendCircleBean;
import com.zalralor.aoe.activity.art.bean.FriendCircleResultBean;
import com.zalralor.aoe.activity.index.ArtDetilsActy;
import com.zalralor.aoe.activity.index.adapter.DynamicAdaper;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.widget.CustomProgressDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment {

    private ListView listView;
    private DynamicAdaper adaper;
    private PtrClassicFrameLayout frameLayout;
    private LinearLayout noMoreLayout;
    /**
     * Page numbers start at 1, with 10 posts per page.
     */
    private int page = 1;
    private int size = 10;
    private List<FriendCircleBean> list = new ArrayList<>();
    /**
     * Any broadcast with this action makes the fragment reload from page 1.
     */
    public static String REFRESH = "adapter_fresh";
    private CustomProgressDialog dialog;

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter(REFRESH);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the list and notifies the adapter before the request, so the old posts
            // disappear while the first page loads.
            if (intent.getAction().equals(REFRESH)) {
                page = 1;
                list.clear();
                adaper.notifyDataSetChanged();
                requestData(page, size);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_dynamic, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
        noMoreLayout = (LinearLayout) view.findViewById(R.id.no_more);
        adaper = new DynamicAdaper(list, getActivity());
        listView.setAdapter(adaper);
        // The fragment's fields outlive its view. Without this reset, a recreated view would
        // append page 1 after the posts it already had.
        page = 1;
        list.clear();
        requestData(page, size);
        setListeners();
        initBroadCast();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    private void setListeners(){
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Increments the field before the request. The failure path in requestData steps
                // it back.
                requestData(++page,size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page=1;
                list.clear();
                adaper.notifyDataSetChanged();
                requestData(page,size);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ArtDetilsActy.class);
                // Position indexes list directly, which holds because the list view's items come
                // straight from list.
                intent.putExtra("data", list.get(position).getId()
                );
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * The page parameter shadows the field. The callback's failure path uses this parameter, not
     * the field's value at that moment.
     */
    private void requestData(int page, int size) {
        // The progress dialog is created on the first request and reused for every later one.
        if (dialog == null) {
            dialog = new CustomProgressDialog(getContext());
        }
        dialog.show();
        String url = String.format("society/%s/artist", ChatHelper.getInstance().getCurrentUserId());
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
        params.addBodyParameter("pageNo", String.valueOf(page));
        params.addBodyParameter("pageSize", String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    FriendCircleResultBean resultBean = GsonParseUtils.getFriendCircleList(result);
                    list.addAll(resultBean.getList());
                    // Checks the accumulated list, not just this page. The empty placeholder
                    // appears only when no posts have loaded at all.
                    if (list.size() > 0) {
                        frameLayout.setVisibility(View.VISIBLE);
                        noMoreLayout.setVisibility(View.GONE);
                    } else {
                        noMoreLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.GONE);
                    }
                    adaper.notifyDataSetChanged();
                } catch (Exception e) {
                    // The page asked for did not load, so the next load-more asks for it again.
                    DynamicFragment.this.page = page - 1;
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                dialog.dismiss();
                frameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params, callback);
    }
}
