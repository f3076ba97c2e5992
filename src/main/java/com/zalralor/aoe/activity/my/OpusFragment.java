/*
 * Shows the signed-in user's artist products in a grid, loaded in pages of ten that start at one,
 * with pull-to-refresh, pull-to-load-more and an empty-state view. requsetData posts for a page
 * and shows a progress dialog while the request runs. It appends each returned item to list and
 * switches between the grid and the empty layout by the total count. The page field is the only
 * paging state: load-more pre-increments it, while refresh and an OK result from the detail screen
 * reset it to 1 and clear list first. ProductAdapter keeps a reference to the same list instance
 * the fragment fills.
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

public class OpusFragment extends BaseFragment {
    private PtrClassicFrameLayout frameLayout;
    private GridView gridView;
    /**
     * Last page requested, starting at one; requsetData takes a parameter of the same name that
     * shadows this field.
     */
    private int page = 1;
    private int size = 10;
    private ProductAdapter adapter;
    /**
     * The same instance is handed to ProductAdapter, so appending here and calling
     * notifyDataSetChanged updates the grid.
     */
    private List<ArtWorkInfoBean> list = new ArrayList<>();
    /**
     * Created on the first request and reused for later ones.
     */
    private CustomProgressDialog dialog;
    private LinearLayout noMoreLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_opus, null);
        gridView = (GridView) view.findViewById(R.id.gridview);
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
        noMoreLayout = (LinearLayout) view.findViewById(R.id.no_more);
        adapter = new ProductAdapter(list, getActivity());
        gridView.setAdapter(adapter);
        // page and list are instance fields that outlive a destroyed view, so they are reset
        // before the first request of a new view.
        page = 1;
        list.clear();
        requsetData(page, size);
        setListeners();
        return view;
    }

    private void requsetData(int page, int size) {
        if (dialog == null) {
            dialog = new CustomProgressDialog(getContext());
        }
        dialog.show();
        // The current user id goes both into the path and into the currentArtistId body parameter.
        String url = String.format("product/%s/artist", ChatHelper.getInstance().getCurrentUserId());
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
        params.addBodyParameter("pageNo", String.valueOf(page));
        params.addBodyParameter("pageSize", String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any exception while parsing is swallowed, which leaves list, the grid and the
                // visibility of the empty view as they were.
                try {
                    JSONObject pageObject = new JSONObject(result);
                    JSONArray jsonArray = pageObject.getJSONObject("page").getJSONArray("list");
                    Gson gson = new Gson();
                    // Each array element is turned back into JSON text and parsed on its own by
                    // Gson into an ArtWorkInfoBean.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ArtWorkInfoBean artWorkInfoBean = gson.fromJson(jsonArray.get(i).toString(), ArtWorkInfoBean.class);
                        list.add(artWorkInfoBean);
                    }
                    // The check uses the accumulated list, not just this page: if page 2 comes
                    // back empty after page 1 had items, the grid stays visible.
                    if (list.size() > 0) {
                        frameLayout.setVisibility(View.VISIBLE);
                        noMoreLayout.setVisibility(View.GONE);
                    } else {
                        frameLayout.setVisibility(View.GONE);
                        noMoreLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // dialog is always set here, because requsetData creates it before posting.
                dialog.dismiss();
                frameLayout.refreshComplete();

            }
        };
        HttpHelper.post(params, callback);
    }

    /**
     * Grid adapter over the list passed to it; item ids are simply positions.
     */
    public class ProductAdapter extends BaseAdapter {
        private List<ArtWorkInfoBean> list;
        private Context context;

        public ProductAdapter(List<ArtWorkInfoBean> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled cell is reused only if it carries a holder tag; otherwise a new cell is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_product_list, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iamge);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            }
            ArtWorkInfoBean bean = list.get(position);
            // The image and title are set on every bind, so a recycled cell never keeps another
            // product's content.
            EasyUtil.loadProductImage(viewHolder.imageView,bean.getImageurl());
            viewHolder.textView.setText(bean.getProductName());
            return convertView;
        }
    }

    /**
     * Caches the cell's views in the view tag so they are looked up only once per cell.
     */
    public class ViewHolder {
        private ImageView imageView;
        public TextView textView;
    }

    private void setListeners() {
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The field is incremented before the request is sent; after page 1, for example,
                // this asks for page 2.
                requsetData(++page, size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down starts over: page 1, no rows, and the grid is cleared before the new
                // data arrives.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                requsetData(page, size);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OpusDetailActivity.class);
                // Grid positions map directly onto list indices.
                intent.putExtra("productId", list.get(position).getId());
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 0 does the same reset and reload as a pull-down refresh.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    requsetData(page, size);
                    break;
                default:
                    break;
            }
        }
    }

}
