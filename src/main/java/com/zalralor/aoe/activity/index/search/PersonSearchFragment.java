/*
 * Searches users by a term that arrives by broadcast and shows the matches in a paged list whose
 * rows each carry a follow toggle. The receiver is registered on the host activity when the view
 * is created and removed in onDestroyView. It stores the term, clears the list and fetches page 1;
 * pull-to-refresh does the same, and load-more fetches the next page. requestData sends a GET with
 * the term and paging values, parses each element of page.list into a UserInfo and appends it. The
 * inner adapter renders rows from that same list. When a row's follow label is tapped, it sends a
 * POST or DELETE to one path and flips the row's isFocus flag on success.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.my.UserHomePageActivity;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;

@SuppressWarnings("all")
public class PersonSearchFragment extends BaseFragment implements AdapterView
        .OnItemClickListener {

    /**
     * Broadcast action that carries a new search term in the "data" extra.
     */
    public static String PERSONLIST_SEARCH = "person_search";

    private PtrClassicFrameLayout frameLayout;
    private ListView listView;
    private PersonListAdapter adapter;
    /**
     * Next page to request; load-more increments it and an HTTP error steps it back by one.
     */
    private int page = 1;
    private int size = 10;

    /**
     * Latest search term, null until the first broadcast; sent as the val parameter.
     */
    private String result;
    private List<UserInfo> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_search, container,
                false);
        frameLayout = (PtrClassicFrameLayout) view.findViewById(R.id
                .pull_load_layout);
        listView = (ListView) view.findViewById(R.id.index_art_listview);
        // The adapter is given this same list, so changes made here appear after
        // notifyDataSetChanged.
        adapter = new PersonListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initBroadCast();
        setListeners();
        return view;
    }

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter(PERSONLIST_SEARCH);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PERSONLIST_SEARCH)) {
                result = intent.getStringExtra("data");
                // Clearing and notifying before the request drops the previous term's rows from
                // view at once, and page 1 starts a fresh result set.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                requestData(page, size);
            }
        }
    };

    private void setListeners() {
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                page++;
                requestData(page, size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts from page 1 with an empty list so the response replaces the
                // old rows.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                requestData(page, size);
            }
        });
    }

    private void requestData(int page, int size) {
        // The path carries the current user id; the term and paging values go in as parameters.
        String str = String.format("/artist/%s/search", ChatHelper
                .getInstance().getCurrentUserId());
        HttpRequestParams params = new HttpRequestParams(str);
        params.addBodyParameter("val", result);
        params.addBodyParameter("pageNo", String.valueOf(page));
        params.addBodyParameter("pageSize", String.valueOf(size));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject pageObject = jsonObject.getJSONObject("page");
                    JSONArray jsonArray = pageObject.getJSONArray("list");

                    Gson gson = new Gson();
                    // Each array element is turned back into a string and parsed on its own into
                    // UserInfo, then appended so earlier pages remain.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UserInfo listBean = gson.fromJson(jsonArray.getJSONObject
                                (i).toString(), UserInfo.class);
                        list.add(listBean);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                // E.g. a failed page 4 request leaves page at 3, so the next load-more asks for
                // page 4 again.
                PersonSearchFragment.this.page = page - 1;
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the pull or load-more animation for this request.
                frameLayout.refreshComplete();
            }
        };
        // Unlike the follow actions below, the search itself is sent as GET.
        HttpHelper.get(params, callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made on the host activity in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long
            id) {
        UserInfo userInfo = list.get(position);
        Intent intent = new Intent(getContext(), UserHomePageActivity.class);
        // Opens the tapped user's home page, passing the id under "userId"; position indexes the
        // shared list.
        intent.putExtra("userId", userInfo.id);
        startActivity(intent);
    }

    /**
     * Reads rows from the list handed to its constructor, which is the fragment's list, so it sees
     * every add and clear; the field's initial empty list is replaced there.
     */
    public class PersonListAdapter extends BaseAdapter {
        private Context context;
        private List<UserInfo> list = new ArrayList<>();

        public PersonListAdapter(Context context, List<UserInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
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
            ViewHolder viewHolder = null;
            // A row view is inflated when none can be recycled or it carries no tag. Otherwise the
            // cached holder is reused, so findViewById runs once per view.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout
                        .adapter_search_person, null);
                viewHolder.headIV = (ImageView) convertView.findViewById(R.id
                        .head);
                viewHolder.nameTV = (TextView) convertView.findViewById(R.id
                        .name);
                viewHolder.careTV = (TextView) convertView.findViewById(R.id
                        .care);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listener and its callbacks can read and update this row's bean.
            final UserInfo info = list.get(position);
            EasyUtil.loadAvatar(viewHolder.headIV, info.easemobId);
            viewHolder.nameTV.setText(info.nickName);

            // isFocus "1" shows the first label and makes a tap send POST; any other value shows
            // the second label and makes a tap send DELETE.
            if (info.isFocus.equals("1")) {
                viewHolder.careTV.setText("关  注");
            } else {
                viewHolder.careTV.setText("已关注");
            }

            // Final copy of the holder so the nested request callbacks can change this row's
            // label.
            final ViewHolder holder = viewHolder;
            viewHolder.careTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.isFocus.equals("1")) {
                        // Both branches build the same path from the current user id and the row's
                        // user id; only the HTTP method differs.
                        String        str    = String.format
                                ("/artist/focus/%s/%s", ChatHelper
                                        .getInstance().getCurrentUserId(), info
                                        .id);
                        HttpRequestParams params = new HttpRequestParams(str);
                        HttpCallback<String> callback = new HttpCallback<String>
                                () {
                            @Override
                            public void onSuccess(String result) {
                                // The label and the flag change only in onSuccess; setting isFocus
                                // to "0" makes the next tap take the DELETE branch.
                                holder.careTV.setText("已关注");
                                info.isFocus = "0";
                            }
                        };
                        HttpHelper.post(params, callback);
                    } else {
                        String        str    = String.format
                                ("/artist/focus/%s/%s", ChatHelper
                                        .getInstance().getCurrentUserId(), info
                                        .id);
                        HttpRequestParams params = new HttpRequestParams(str);
                        HttpCallback<String> callback = new HttpCallback<String>
                                () {
                            @Override
                            public void onSuccess(String result) {
                                holder.careTV.setText("关注");
                                // Setting isFocus back to "1" makes the next tap send POST again.
                                info.isFocus = "1";
                            }
                        };
                        HttpHelper.request(HttpMethod.DELETE, params, callback);
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Caches the three views of one row and is stored as that row view's tag.
     */
    public class ViewHolder {
        public ImageView headIV;
        public TextView  careTV;
        public TextView  nameTV;
    }
}
