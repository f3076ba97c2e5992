/*
 * Shows the current user's articles page by page in a pull-to-refresh ListView. Pulling down
 * clears the list and reloads from the first page, and pulling up appends the next page. Each
 * response's page.list JSON is parsed with Gson and added to mDataList, the list the adapter
 * displays. Tapping an item opens ArticleDetailActivity for a result, and a RESULT_OK return
 * triggers a refresh.
 */
package com.zalralor.aoe.activity.art;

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
import com.zalralor.aoe.activity.index.ArticleDetailActivity;
import com.zalralor.aoe.activity.index.bean.ArticleInfoBean;
import com.zalralor.aoe.adapter.ArticleListAdapter;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtArticeFragment extends Fragment implements AdapterView.OnItemClickListener {

    private String userId;
    /**
     * Counts the pages loaded so far; requests send pageNo + 1, so the first request asks for page
     * 1.
     */
    private int pageNo = 0;
    private int pageSize = 10;

    private ListView opusList;
    private List<ArticleInfoBean> mDataList;
    private ArticleListAdapter adapter;
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = ChatHelper.getInstance().getCurrentUserId();
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        opusList = (ListView) view.findViewById(R.id.index_art_listview);
        opusList.setOnItemClickListener(this);
        // The adapter wraps this same list object, so later addAll and clear calls appear once
        // notifyDataSetChanged is called.
        mDataList = new ArrayList<>();
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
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
        adapter = new ArticleListAdapter(getActivity(), mDataList);
        opusList.setAdapter(adapter);
        loadData();
        return view;
    }

    /**
     * Resets the counter and empties the list before loading, so the reload starts again at page 1
     * without duplicating rows.
     */
    private void refresh() {
        pageNo = 0;
        mDataList.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        String url = String.format("article/%s/visible", userId);
        HttpRequestParams params = new HttpRequestParams(url);
        // Page numbers start at 1: after two successful loads pageNo is 2 and the next request
        // sends "3".
        params.addBodyParameter("pageNo", Integer.toString(pageNo + 1));
        params.addBodyParameter("pageSize", Integer.toString(pageSize));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    pageNo++;
                    JSONObject jsonObject = new JSONObject(result);
                    // The article array is read as a raw JSON string from page.list and passed to
                    // Gson with a TypeToken so the list keeps its ArticleInfoBean element type.
                    String beanstr = jsonObject.getJSONObject("page").getString("list");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ArticleInfoBean>>() {
                    }.getType();
                    List<ArticleInfoBean> beanlist = gson.fromJson(beanstr, type);
                    mDataList.addAll(beanlist);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the pull indicator for both refresh and load-more, since both paths go
                // through loadData.
                ptrClassicFrameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleInfoBean articleInfoBean = mDataList.get(position);
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("articleId", articleInfoBean.getId());
        // Request code 0 is the only code onActivityResult acts on.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    refresh();
                    break;
            }
        }
    }
}
