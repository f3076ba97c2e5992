/*
 * Shows a paged list of articles that match a search term arriving by broadcast, and opens an
 * article's detail screen when a row is tapped. The receiver is registered on the host activity
 * when the view is created and removed in onDestroyView. On each term it stores the term in
 * result, resets to page 1 and clears the list before fetching. Pull-to-refresh repeats that reset
 * and load-more advances the page. Both go through requestData, which posts the term, the current
 * user id and the paging values, then appends the parsed rows to the list the adapter shares.
 */
package com.zalralor.aoe.activity.index.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import org.json.JSONObject;

@SuppressWarnings("all")
public class ArticSearchFragment extends BaseFragment implements AdapterView
        .OnItemClickListener {
    /**
     * Broadcast action that carries a new search term in the "data" extra; senders must use this
     * exact string.
     */
    public static String ARTICLELIST_SEARCH = "article_search";
    private PtrClassicFrameLayout frameLayout;
    private ListView listview;
    private ArticleListAdapter adapter;

    /**
     * Page for the next request, starting at 1; load-more increments it before requesting, and an
     * HTTP error steps it back by one.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Latest search term from the broadcast; null until one arrives, and passed to every request
     * as the fuzzy parameter.
     */
    private String result;
    /**
     * Shared by reference with the adapter, so rows added or cleared here show once
     * notifyDataSetChanged is called.
     */
    private List<ArticleInfoBean> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_search, container,
                false);
        // Views and adapter must exist before the receiver and pull handler are set up, because
        // both use adapter and frameLayout.
        initData(view);
        initBroadCast();
        setListeners();
        return view;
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
                // A refresh restarts from page 1 and empties the list first, so the response
                // replaces the old rows rather than appending to them.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                requestData(page, size);
            }
        });
    }

    private void initData(View view) {
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id
                .pull_load_layout);
        listview = (ListView) view.findViewById(R.id.index_art_listview);
        adapter = new ArticleListAdapter(getActivity(),
                list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    /**
     * The parameters shadow the fields; the error callback works from the page value of this
     * particular call.
     */
    private void requestData(int page, int size) {
        HttpRequestParams params = new HttpRequestParams("/article/fuzzy/list");
        params.addBodyParameter("fuzzy", result);
        params.addBodyParameter("artistId", ChatHelper.getInstance()
                .getCurrentUserId());
        params.addBodyParameter("pageNo", String.valueOf(page));
        params.addBodyParameter("pageSize", String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // Expects a body shaped like {"page":{"list":[...]}}; the list is read back as
                    // a string, parsed by Gson into beans and appended so earlier pages stay.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject pageObject = jsonObject.getJSONObject("page");
                    String beanStr = pageObject.getString("list");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ArticleInfoBean>>() {}
                            .getType();
                    List<ArticleInfoBean> pageList = gson.fromJson(beanStr, type);
                    list.addAll(pageList);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                // Rolls the field back to one less than the page just requested, e.g. a failed
                // page 3 leaves page at 2, so the next load-more asks for page 3 again.
                ArticSearchFragment.this.page = page - 1;
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the pull or load-more animation that started this request.
                frameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params, callback);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ARTICLELIST_SEARCH)) {
                // A new term resets paging like a refresh: the term is replaced, page returns to 1
                // and old rows are cleared before page 1 is fetched.
                result = intent.getStringExtra("data");
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                requestData(page, size);
            }
        }
    };

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter(ARTICLELIST_SEARCH);
        // Registered on the host activity rather than the fragment, so each registration here is
        // paired with the unregister in onDestroyView.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long
            id) {
        // position indexes the list directly, which holds because the adapter is built on this
        // same list.
        ArticleInfoBean articleInfoBean = list.get(position);
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("articleId", articleInfoBean.getId());
        startActivity(intent);
    }
}
