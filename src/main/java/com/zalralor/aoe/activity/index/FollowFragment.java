/*
 * Shows a paged list of mixed items fetched from article/{userId}/focuslist in a pull-to-refresh
 * list. Pull-up appends the next page, while pull-down, and a RESULT_OK back from a detail screen,
 * clear the list and start again at page 1. pageNo holds the last page requested: loadData
 * increments it before sending, and an HTTP error steps it back. Items with content type 0 open
 * OpusDetailActivity, and all others open ArticleDetailActivity.
 */
package com.zalralor.aoe.activity.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.adapter.MixListViewAdapter;
import com.zalralor.aoe.domain.MixItem;
import com.zalralor.aoe.domain.MixList;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View currentView;
    private ListView listView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private String userId;
    private MixListViewAdapter adapter;
    private List<MixItem> mData;
    /**
     * Last page requested; 0 means none yet, so the first loadData asks for page 1.
     */
    private int pageNo = 0;
    private int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = ChatHelper.getInstance().getCurrentUserId();
        // Built once and reused; later calls detach the cached view from its previous parent,
        // since a view can have only one parent.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.fragment_follow, container, false);
            initListView(currentView);
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
        }
        return currentView;
    }

    private void loadData() {
        String url = String.format("article/%s/focuslist", userId);
        HttpRequestParams params = new HttpRequestParams(url);
        // Pre-increment: the page advances before the request, e.g. 0 becomes 1 on the first load,
        // and 1 becomes 2 on load-more.
        params.addBodyParameter("pageNo", Integer.toString(++pageNo));
        params.addBodyParameter("pageSize", Integer.toString(pageSize));
        HttpCallback<MixList> callback = new HttpCallback<MixList>() {
            @Override
            public void onSuccess(MixList result) {
                // Appends even for page 1; refresh clears mData beforehand, so a reload does not
                // duplicate items.
                mData.addAll(result.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                // The page that failed is asked for again by the next load.
                pageNo--;
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or failure, so the pull indicator always stops.
                ptrClassicFrameLayout.refreshComplete();
            }
        };
        HttpHelper.get(params, callback);
    }


    private void initListView(View currentView) {
        ptrClassicFrameLayout = (PtrClassicFrameLayout) currentView.findViewById(R.id.pull_load_layout);
        listView = (ListView) currentView.findViewById(R.id.index_art_listview);
        mData = new ArrayList<>();
        adapter = new MixListViewAdapter(getActivity(), mData);
        listView.setAdapter(adapter);
        // The fragment itself handles item clicks through onItemClick below.
        listView.setOnItemClickListener(this);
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
        // Reset to 0 so the increment in loadData asks for page 1; the list is cleared and redrawn
        // first so old items vanish at once.
        pageNo = 0;
        mData.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        MixItem bean = mData.get(position);
        if (bean.getContentType() == 0) {
            intent.setClass(getContext(), OpusDetailActivity.class);
            intent.putExtra("productId", bean.getContentId());
            // Request code 0 ties the detail screen's result to onActivityResult below.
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
        // Only an OK result with request code 0 reloads from page 1; any other result leaves the
        // list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    refresh();
                    break;
            }
        }
    }
}
