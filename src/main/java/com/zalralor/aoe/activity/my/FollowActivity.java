/*
 * Shows the users the current user follows in a pull-to-refresh list, loading pages of ten and
 * appending them to dataList, the list the adapter reads. onCreate wires the views and the pull
 * handler, then loads the first page. Pulling down calls refresh to reset the counter and the
 * list; pulling up loads the next page. Each row's label triggers cancelFollowUser, and a
 * successful DELETE drops that user from the list.
 */
package com.zalralor.aoe.activity.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.FansBean;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;

/**
 * 关注
 * <p>
 * Lists the users the current user follows, one page at a time. Every row is a followed user, so
 * the only action is unfollowing.
 */

public class FollowActivity extends BaseActivity {

    private EaseTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    private ListView followListView;
    private List<FansBean> dataList;
    private FollowAdapter adapter;
    private UserInfo curuser;

    /**
     * Counts the pages loaded so far. Requests send mCurPage + 1 as pageNo, so a fresh screen asks
     * for page 1 and the third load asks for page 3.
     */
    private int mCurPage = 0;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        followListView = (ListView) findViewById(R.id.follow_listview);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.pull_load_layout);
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        curuser = ChatHelper.getInstance().getCurrentUser();
        dataList = new ArrayList<>();
        adapter = new FollowAdapter();
        followListView.setAdapter(adapter);
        loadfollowslist();

        ptrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadfollowslist();

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
    }

    private void refresh() {
        // Resetting to zero makes the next request ask for page 1 again.
        mCurPage = 0;
        dataList.clear();
        loadfollowslist();

    }

    private void loadfollowslist() {
        // Uses the same page parameters as the fans list, but against the focus path for
        // curuser.id.
        String url = String.format("/artist/%s/focus", curuser.id);
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("pageNo", String.valueOf(mCurPage + 1));
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Advanced on each success call, so a following load-more requests the next
                    // page.
                    mCurPage++;
                    JSONObject jo = new JSONObject(result);
                    JSONObject pageObject = jo.getJSONObject("page");
                    JSONArray fanslistjb = pageObject.getJSONArray("list");

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<FansBean>>() {
                    }.getType();
                    List<FansBean> list = gson.fromJson(fanslistjb.toString(), type);
                    // Appended after earlier pages; only refresh empties the list.
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Releases the pull indicator once the request ends, for both refresh and
                // load-more.
                ptrLayout.refreshComplete();
            }
        };
        HttpHelper.get(params, callback);
    }

    /**
     * 取消关注
     */
    private void cancelFollowUser(final FansBean bean, final TextView textView) {
        String url = String.format("/artist/focus/%s/%s", curuser.id, bean.getId());
        HttpRequestParams params = new HttpRequestParams(url);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Marks the bean unfollowed with the same "1" value the fans screen uses.
                bean.setIsFocus("1");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread because it changes the adapter's list. Removing
                        // the bean lowers getCount by one, and the redraw drops its row.
                        dataList.remove(bean);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        HttpHelper.request(HttpMethod.DELETE, params, callback);
    }

    class FollowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FansBean fansBean = dataList.get(position);
            ViewHolder holder;
            // A null convertView means a row must be inflated and its child views cached in a
            // ViewHolder tag. Otherwise the stored holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FollowActivity.this).inflate(R.layout.my_follow_listview_item, null);
                convertView.setTag(holder);
                holder.avater = (ImageView) convertView.findViewById(R.id.header_icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.status = (TextView) convertView.findViewById(R.id.follow_status);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EasyUtil.loadAvatar(holder.avater, fansBean.getId(), fansBean.getAvatar());
            holder.name.setText(fansBean.getNickName());
            // Every row here is a followed user, so the label is fixed rather than read from
            // isFocus.
            holder.status.setText("已关注");
            final ViewHolder finalHolder = holder;
            // Rebound on each getView, so a tap on a recycled row unfollows the user now at this
            // position.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelFollowUser(fansBean, finalHolder.status);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        ImageView avater;
        TextView name;
        TextView status;
    }
}
