/*
 * Lists one user's articles in a pull-to-refresh ListView with paging, and opens an article's
 * detail screen on tap. requestData posts a page request and appends the returned articles to
 * list. That is the same List object the ArticleAdapter renders, so the fragment only clears or
 * appends and then notifies the adapter. Pulling down resets to page 1 and clears the list,
 * pulling up asks for the next page, and returning from the detail screen with RESULT_OK reloads
 * from page 1. Each request's onFinished ends the pull indicator.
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

public class UserArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private PtrClassicFrameLayout frameLayout;
    private ArticleAdapter adapter;
    private String userId;
    /**
     * Holds the 1-based number of the last requested page; size is the page size sent with every
     * request.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Passed by reference to ArticleAdapter, so changes to this list are what the list view shows.
     */
    private List<ArticleBean> list = new ArrayList<>();
    private LinearLayout noMoreLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding a "userId" string, which fills the request path.
        userId = getArguments().getString("userId");
        View view = inflater.inflate(R.layout.fragment_article,container,false);
        listView = (ListView) view.findViewById(R.id.listView);
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
        noMoreLayout = (LinearLayout) view.findViewById(R.id.no_more);
        adapter = new ArticleAdapter(getActivity(),list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // page and list are fields that outlive a destroyed view, so they are reset here in case
        // onCreateView runs again on the same fragment instance.
        page = 1;
        list.clear();
        requestData(page,size);
        setListeners();
        return view;
    }
    /**
     * The page and size parameters shadow the fields, so callers choose the page, for example
     * ++page for load-more.
     */
    private void requestData(int page,int size) {
        String url = "/article/%s/artist";
        // Inserts userId into the path, so user 42 requests /article/42/artist.
        url = String.format(url,userId);
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
        params.addBodyParameter("pageNo",String.valueOf(page));
        params.addBodyParameter("pageSize",String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    // Expects {"page": {"list": [...]}}; each element is mapped to an ArticleBean
                    // and appended after whatever list already holds.
                    JSONObject object = new JSONObject(result).getJSONObject("page");
                    JSONArray jsonArray = object.getJSONArray("list");
                    Gson gson = new Gson();
                    for (int i=0;i<jsonArray.length();i++){
                        list.add(gson.fromJson(jsonArray.get(i).toString(),ArticleBean.class));
                    }
                    // Visibility depends on the whole accumulated list, not on this page: a later
                    // empty page keeps the list visible, while an empty first page shows the
                    // no-more layout instead.
                    if (list.size()>0){
                        frameLayout.setVisibility(View.VISIBLE);
                        noMoreLayout.setVisibility(View.GONE);
                    }else{
                        frameLayout.setVisibility(View.GONE);
                        noMoreLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }catch (Exception e){

                }
            }

            @Override
            public void onBackError(String msg) {
                super.onBackError(msg);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the refresh or load-more animation started by the gesture that led to this
                // request.
                frameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params, callback);
    }

    private void setListeners() {
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The field is incremented before the request, so with page 1 shown this asks for
                // page 2, and the new items are appended.
                requestData(++page,size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                // Clearing and notifying before the request empties the view at once, so the new
                // page 1 replaces the old rows rather than duplicating them.
                list.clear();
                adapter.notifyDataSetChanged();
                requestData(page,size);
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has no header here, so position indexes list directly.
        ArticleBean articleBean = list.get(position);
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("articleId",articleBean.getId());
        // Request code 0 is the value onActivityResult matches to trigger a reload.
        startActivityForResult(intent,0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads; any other result leaves the loaded pages as they are.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 0:
                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    requestData(page, size);
                    break;
            }
        }
    }

    public class ArticleAdapter extends BaseAdapter{
        private Context context;
        private List<ArticleBean> list;

        public ArticleAdapter(Context context,List<ArticleBean> list){
            this.context = context;
            this.list = list;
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row with no tag is treated as new and inflated again.
            if (convertView == null || convertView.getTag() == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_article_list,null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.titleTV = (AutoSplitTextView) convertView.findViewById(R.id.title);
                viewHolder.contentTV = (AutoSplitTextView) convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ArticleBean bean = list.get(position);
            viewHolder.titleTV.setText(bean.getArticleTitle());
            viewHolder.contentTV.setText(bean.getContent());
            // Image loading is handed to EasyUtil with the article's image URL.
            EasyUtil.loadArticleImage(viewHolder.imageView,bean.getImageurl());
            return convertView;
        }
    }
    public class ViewHolder{
        public ImageView imageView;
        public AutoSplitTextView titleTV;
        public AutoSplitTextView contentTV;

    }

}
