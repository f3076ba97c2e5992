/*
 * Shows one user's works in a grid, loaded a page at a time from product/{userId}/artist with
 * pull-to-refresh and load-more. requsetData shows a progress dialog, posts the page request and
 * appends parsed ArtWorkInfoBean items to the list that the grid adapter also holds. It then
 * switches between the grid and an empty view. Tapping an item opens its detail screen for a
 * result, and an OK result reloads from page 1. The pull handlers, the result handler and
 * requsetData share the page counter and the list.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.index.OpusDetailActivity;
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.widget.CustomProgressDialog;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOpusFragment extends BaseFragment {
    private GridView gridView;
    private ProductAdapter adapter;
    private PtrClassicFrameLayout frameLayout;
    private LinearLayout noMoreLayout;
    /**
     * Last page requested, 1-based; load-more pre-increments it and every reload sets it back to
     * 1.
     */
    private int page=1;
    private int size=10;
    /**
     * Shared with ProductAdapter, so appending here and notifying the adapter updates the grid;
     * item clicks also index into it by position.
     */
    private List<ArtWorkInfoBean> list=new ArrayList<>();
    private String userId;
    /**
     * Created on the first request and reused, so overlapping requests show and dismiss the same
     * dialog.
     */
    private CustomProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId=getArguments().getString("userId");
        View view=inflater.inflate(R.layout.fragment_opus,null);
        gridView= (GridView) view.findViewById(R.id.gridview);
        frameLayout= (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
        noMoreLayout= (LinearLayout) view.findViewById(R.id.no_more);

        adapter=new ProductAdapter(list,getActivity());
        gridView.setAdapter(adapter);
        // Resets state kept by the fragment object in case the view is being rebuilt.
        page=1;
        list.clear();
        requsetData(page,size);
        setListeners();
        return view;
    }

    private void requsetData(int page, int size){
        if(dialog==null){
            dialog=new CustomProgressDialog(getContext());
        }
        dialog.show();
        String url=String.format("product/%s/artist",userId);
        HttpRequestParams params=new HttpRequestParams(url);
        params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
        params.addBodyParameter("pageNo",String.valueOf(page));
        params.addBodyParameter("pageSize",String.valueOf(size));
        HttpCallback<String> callback=new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                // Expects {"page":{"list":[...]}}. A missing key or bad JSON throws, the exception
                // is printed, and the list keeps what it had.
                JSONArray jsonArray= new JSONObject(result).getJSONObject("page").getJSONArray("list");
                Gson gson=new Gson();
                // Each array element is turned back into a string and mapped by Gson, then
                // appended after the earlier pages.
                for (int i=0;i<jsonArray.length();i++){
                    list.add(gson.fromJson(jsonArray.get(i).toString(),ArtWorkInfoBean.class));
                }
                // Checks the whole list, so the empty view appears only when no page has produced
                // any item.
                if(list.size()>0){
                    frameLayout.setVisibility(View.VISIBLE);
                    noMoreLayout.setVisibility(View.GONE);
                }else {
                    frameLayout.setVisibility(View.GONE);
                    noMoreLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or failure, so the dialog closes and the pull indicator stops
                // either way.
                dialog.dismiss();
                frameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params,callback);

    }

    private void setListeners() {
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Stores the next page number in the field before fetching it, e.g. after page 1
                // this fetches page 2.
                requsetData(++page,size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down empties the grid immediately and refetches page 1.
                page=1;
                list.clear();
                adapter.notifyDataSetChanged();
                requsetData(page,size);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),OpusDetailActivity.class);
                // position indexes the same list the adapter draws from.
                intent.putExtra("productId",list.get(position).getId());
                // Request code 0 is the one onActivityResult reacts to.
                startActivityForResult(intent,0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0 reloads; any other combination leaves the grid as it
        // is.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode){
                    case 0:
                        page=1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        requsetData(page,size);
                        break;
                }
                break;
        }
    }

    /**
     * Draws the works list it is given, one cell per item with its image and name.
     */
    public  class ProductAdapter extends BaseAdapter{
        private List<ArtWorkInfoBean> list;
        private Context context;
        public ProductAdapter(List<ArtWorkInfoBean> list,Context context){
            this.context=context;
            this.list=list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses a recycled cell only if it carries a ViewHolder tag; otherwise inflates a new
            // cell and stores its views in the tag.
            if(convertView!=null&&convertView.getTag()!=null){
                viewHolder= (ViewHolder) convertView.getTag();
            }else {
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.adapter_my_product_list,null);
                viewHolder.imageView=(ImageView)convertView.findViewById(R.id.iamge);
                viewHolder.textView=(TextView)convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            }
            ArtWorkInfoBean bean=list.get(position);
            EasyUtil.loadProductImage(viewHolder.imageView,bean.getImageurl());
            viewHolder.textView.setText(bean.getProductName());
            return convertView;
        }

    }
    public  class ViewHolder {
        private ImageView imageView;
        public   TextView textView;
    }
}
