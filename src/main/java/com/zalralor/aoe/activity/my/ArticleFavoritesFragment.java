/*
 * Shows the current user's favourited articles as a paged list with pull-to-refresh and
 * pull-to-load-more. pageNo counts the pages already loaded, and each request asks for pageNo + 1.
 * A successful response advances the count and appends its items to the list the adapter displays.
 * A refresh, or an OK result from the detail screen, resets the count and the list and reloads
 * from the first page. Tapping a row opens that article's detail screen for a result.
 */
package com.zalralor.aoe.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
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

public class ArticleFavoritesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private List<ArticleInfoBean> mDataList;
    private ArticleListAdapter adapter;
    private ListView articleListView;
    /**
     * Number of pages already loaded, counted from zero. For example, after two successful loads
     * it is 2, and the next request sends pageNo=3.
     */
    private int pageNo = 0;
    private int pageSize = 10;
    private String userId;
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The user id is read once per view creation and becomes part of the request path.
        userId = ChatHelper.getInstance().getCurrentUserId();
        View view = inflater.inflate(R.layout.fragment_article_favorites, container, false);
        articleListView = (ListView) view.findViewById(R.id.opus_listView);
        articleListView.setOnItemClickListener(this);
        // The adapter is built on this same list, so appending to mDataList and then calling
        // notifyDataSetChanged updates the rows.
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
        articleListView.setAdapter(adapter);
        loadData();
        return view;
    }

    /**
     * The list is emptied here, but the adapter is only notified when the reloaded page arrives.
     */
    private void refresh() {
        pageNo = 0;
        mDataList.clear();
        loadData();
    }


    private void loadData() {
        //获取喜欢文章的列表
        String url = String.format("article/%s/favlist", userId);
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("pageNo", Integer.toString(pageNo + 1));
        params.addBodyParameter("pageSize", Integer.toString(pageSize));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The page count advances at the start of the success handler, before the
                    // response is parsed.
                    pageNo++;
                    // The response is expected to look like {"page":{"list":[...]}}. The array is
                    // read back as a JSON string, and Gson parses it through a TypeToken so the
                    // generic element type is kept.
                    String beanstr = new JSONObject(result).getJSONObject("page").getString("list");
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
                // The pull indicator is stopped from the finish hook, not from the success path.
                ptrClassicFrameLayout.refreshComplete();
            }

        };
        HttpHelper.post(params, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes mDataList directly, because the adapter shows exactly that
        // list.
        ArticleInfoBean articleInfoBean = mDataList.get(position);
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("articleId", articleInfoBean.getId());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used in onItemClick, so an OK result from the detail screen
        // triggers a full reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    refresh();
                    break;
            }
        }
    }
}
