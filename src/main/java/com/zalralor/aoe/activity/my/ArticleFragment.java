/*
 * Lists the articles returned by the "/article/<userId>/artist" endpoint for the current user,
 * with pull-to-refresh and pull-to-load-more. The fragment and its inner adapter share one list.
 * Each response appends its parsed beans to that list, and the fragment then notifies the adapter.
 * page holds the one-based number of the page last requested. Load-more increments it. Refresh,
 * and an OK result from the article detail screen, reset it to 1 and clear the list. A placeholder
 * replaces the list when nothing has been loaded.
 */
package com.zalralor.aoe.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.index.ArticleDetailActivity;
import com.zalralor.aoe.domain.ArticleBean;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.widget.AutoSplitTextView;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PtrClassicFrameLayout frameLayout;
    private ListView listView;
    private LinearLayout noMoreLayout;
    private ArticleAdapter adapter;
    /**
     * One-based number of the page last requested. Load-more increments it before the request is
     * sent, for example from 1 to 2.
     */
    private int page = 1;
    private int size = 10;
    /**
     * The same instance is handed to ArticleAdapter. Adding to or clearing this list, followed by
     * notifyDataSetChanged, is what changes the rows on screen.
     */
    private List<ArticleBean> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
        noMoreLayout = (LinearLayout) view.findViewById(R.id.no_more);
        adapter = new ArticleAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // A fragment instance can outlive its view, so onCreateView resets the paging state before
        // the first load instead of relying on the field initializers.
        page = 1;
        list.clear();
        requestData(page, size);
        setListeners();
        return view;
    }

    /**
     * These parameters shadow the fields, so callers pass the page to load explicitly. The user id
     * is sent both in the path and as "currentArtistId".
     */
    private void requestData(int page, int size) {
        String url = String.format("/article/%s/artist", ChatHelper.getInstance().getCurrentUserId());
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
        params.addBodyParameter("pageNo", String.valueOf(page));
        params.addBodyParameter("pageSize", String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONObject("page").getJSONArray("list");

                    Gson gson = new Gson();
                    // Each array element is turned back into a string and parsed into an
                    // ArticleBean by Gson on its own.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(gson.fromJson(jsonArray.get(i).toString(), ArticleBean.class));
                    }
                    // The check uses the total accumulated list, not the page just received. An
                    // empty later page keeps the list visible, and the placeholder appears only
                    // when nothing has been loaded at all.
                    if (list.size() > 0) {
                        frameLayout.setVisibility(View.VISIBLE);
                        noMoreLayout.setVisibility(View.GONE);
                    } else {
                        frameLayout.setVisibility(View.GONE);
                        noMoreLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBackError(String msg) {
                super.onBackError(msg);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The pull indicator is stopped from the finish hook, not from the success path.
                frameLayout.refreshComplete();

            }
        };
        HttpHelper.post(params, callback);
    }

    private void setListeners() {
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                requestData(++page, size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The list is cleared and the adapter notified at once, so the rows disappear
                // before the first page comes back.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                requestData(page, size);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleBean articleBean = list.get(position);
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("articleId", articleBean.getId());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Same reset as a pull-to-refresh. It runs when the detail screen launched
                    // with request code 0 returns RESULT_OK.
                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    requestData(page, size);
                    break;
            }
        }
    }

    /**
     * Holds the fragment's own list reference, so it reflects every change the fragment makes. An
     * item's id is simply its position.
     */
    public class ArticleAdapter extends BaseAdapter {
        private Context context;
        private List<ArticleBean> list;

        public ArticleAdapter(Context context, List<ArticleBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A convertView is reused only if it carries a ViewHolder tag. Otherwise a new row is
            // inflated and its three child views are looked up once and cached in the tag.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_article_list, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.titleTV = (AutoSplitTextView) convertView.findViewById(R.id.title);
                viewHolder.contentTV = (AutoSplitTextView) convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ArticleBean bean = list.get(position);
            // Each bind sets the title, the content and the image, so a recycled row never keeps
            // the previous item's text.
            viewHolder.titleTV.setText(bean.getArticleTitle());
            viewHolder.contentTV.setText(bean.getContent());
            EasyUtil.loadArticleImage(viewHolder.imageView, bean.getImageurl());
            return convertView;
        }
    }

    /**
     * Caches a row's image and two text views so that they are looked up only when the row is
     * first inflated.
     */
    public class ViewHolder {
        public ImageView imageView;
        public AutoSplitTextView titleTV;
        public AutoSplitTextView contentTV;
    }

}
