/*
 * Shows a paged list of artwork search results and keeps it in step with a search term that
 * arrives by broadcast. A search broadcast, pull-down refresh and pull-up load-more all go through
 * requestWork. requestWork posts the term, the current user id and a page number, then appends the
 * parsed items to the list that backs the adapter. The page counter and the list are shared by the
 * receiver, the pull handler and the HTTP callback, so a new search or a refresh resets the page
 * to 1 and clears the list before requesting. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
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
import com.zalralor.aoe.activity.index.OpusDetailActivity;
import com.zalralor.aoe.adapter.OpusListViewAdapter;
import com.zalralor.aoe.domain.ArtistProductBean;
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

public class WorksSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PtrClassicFrameLayout frameLayout;
    private ListView listview;
    private OpusListViewAdapter adapter;

    /**
     * Search text from the last broadcast; it stays null until the first broadcast arrives.
     */
    private String result;

    /**
     * Intent action the receiver listens for; the sender puts the search text in the "data" extra.
     */
    public static String WORKLIST_SEARCH= "worklist_search";

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the search action is handled. A new term discards the old results and restarts
            // from page 1, and the adapter is notified first so the list empties on screen before
            // the request returns.
            if(intent.getAction().equals(WORKLIST_SEARCH)){
               result = intent.getStringExtra("data");
               page = 1;
               list.clear();
               adapter.notifyDataSetChanged();
               requestWork(page,size);
            }
        }
    };

    /**
     * The last page requested; load-more pre-increments it and an HTTP error rolls it back.
     */
    private int page = 1;
    private int size = 10;
    private List<ArtistProductBean> list= new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_search,container,false);
        // The receiver is registered on the host activity, so it has to be removed in
        // onDestroyView to match.
        initBroadCast();
        initView(view);
        setListeners();
        return view;
    }

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter(WORKLIST_SEARCH);
        getActivity().registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initView(View view) {
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
        listview = (ListView) view.findViewById(R.id.index_art_listview);
        adapter = new OpusListViewAdapter(getActivity(),list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    private void setListeners() {
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Pre-increment asks for the next page: with the field at 2, this requests page 3
                // and leaves the field at 3.
                requestWork(++page,size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                requestWork(page,size);

            }
        });
    }

    /**
     * The page parameter shadows the field, so the callback below reads the page this request
     * asked for, not the field's later value.
     */
    private void requestWork(int page,int size) {
        HttpRequestParams params = new HttpRequestParams("/product/fuzzy/list");
        params.addBodyParameter("fuzzy",result);
        params.addBodyParameter("artistId", ChatHelper.getInstance().getCurrentUserId());
        params.addBodyParameter("pageNo",String.valueOf(page));
        params.addBodyParameter("pageSize",String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Expects a response whose page object holds the items under list; they are
                    // read as a JSON string and given to Gson with a TypeToken so the generic
                    // element type is kept.
                    String beanlist = jsonObject.getJSONObject("page").getString("list");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<ArtistProductBean>>() {}.getType();
                    // Results are appended, not replaced, which is why a new search or a refresh
                    // clears the list before requesting.
                    list.addAll(gson.fromJson(beanlist,listType));
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                }
            }
            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                // Rolls the field back to one below the failed page: if page 3 failed, the field
                // becomes 2 and the next load-more asks for 3 again.
                WorksSearchFragment.this.page = page - 1;
            }
            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the pull header or footer animation once the request is done.
                frameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params,callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the same list the adapter shows; the item's id goes to the
        // detail screen as productId.
        ArtistProductBean bean = list.get(position);
        Intent intent = new Intent(getContext(), OpusDetailActivity.class);
        intent.putExtra("productId",bean.id);
        startActivity(intent);
    }
}
