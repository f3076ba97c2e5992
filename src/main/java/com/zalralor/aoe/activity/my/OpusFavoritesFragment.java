/*
 * Lists, page by page, the products that the product/<userId>/favlist endpoint returns for the
 * signed-in user, with pull-down refresh and pull-up loading of the next page. onCreateView wires
 * the pull layout to loadData and refresh, then loads the first page. Each successful response is
 * appended to mDataList, which the adapter displays. pageNo is the only paging state, so refresh
 * must reset it and clear the list before reloading. Tapping a row opens the detail screen for its
 * product id, and an OK result from that screen triggers a full refresh.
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

import org.json.JSONException;
import org.json.JSONObject;

public class OpusFavoritesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView opusList;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private OpusListViewAdapter adapter;
    private String userId;
    /**
     * Number of pages loaded so far, counted from zero; requests ask for pageNo + 1, and the count
     * advances only after a response is parsed.
     */
    private int pageNo = 0;
    private int pageSize = 10;
    private List<ArtistProductBean> mDataList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = ChatHelper.getInstance().getCurrentUserId();
        View view = inflater.inflate(R.layout.fragment_opus_favorites, container, false);
        opusList = (ListView) view.findViewById(R.id.opus_listView);
        opusList.setOnItemClickListener(this);
        mDataList = new ArrayList<>();
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
        // PtrDefaultHandler2 serves both gestures: pulling up appends the next page, and pulling
        // down starts over from page 1.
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

        // The adapter is given mDataList, and every change to that list is followed by
        // notifyDataSetChanged.
        adapter = new OpusListViewAdapter(getActivity(), mDataList);
        opusList.setAdapter(adapter);
        loadData();
        return view;
    }

    private void refresh() {
        // Paging is reset and the rows are cleared before reloading, so the next response becomes
        // page 1 instead of being appended after stale rows; notifying first empties the view
        // while the request runs.
        pageNo = 0;
        mDataList.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        String url = String.format("product/%s/favlist", userId);
        HttpRequestParams params = new HttpRequestParams(url);
        // Server pages start at one: with pageNo 0 this sends "1", and after two loaded pages it
        // sends "3".
        params.addBodyParameter("pageNo", Integer.toString(pageNo + 1));
        params.addBodyParameter("pageSize", Integer.toString(pageSize));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // getString returns the JSON text of page.list, which Gson then parses as a
                    // typed list; a missing key throws JSONException, which is only logged, so the
                    // list and pageNo stay unchanged.
                    String beanstr = new JSONObject(result).getJSONObject("page").getString("list");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ArtistProductBean>>(){}.getType();
                    List<ArtistProductBean> beanlist = gson.fromJson(beanstr, type);
                    mDataList.addAll(beanlist);
                    // Because pageNo advances only here, a response that fails to parse leaves the
                    // same page to be requested next time.
                    pageNo++;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever pull indicator started this load once the request ends.
                ptrClassicFrameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map one-to-one onto mDataList, so the click position indexes it directly.
        ArtistProductBean bean = mDataList.get(position);
        Intent intent = new Intent(getContext(), OpusDetailActivity.class);
        intent.putExtra("productId", bean.id);
        // Request code 0 is the value onActivityResult checks before refreshing.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 0 reloads from the first page; any other result keeps
        // the current rows.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }
}
