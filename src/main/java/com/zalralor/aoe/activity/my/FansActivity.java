/*
 * Shows the current user's fans in a pull-to-refresh list that fetches pages of ten from the
 * server and appends them to fansList, the one list the adapter reads. onCreate wires the list,
 * the adapter and the pull handler, then fires the first load. Pulling down calls refresh, which
 * resets the page counter and the list and loads page one again; pulling up loads the next page.
 * Tapping a row's label calls followUser or cancelFollowUser depending on the bean's isFocus flag.
 * Each of those flips the flag and the label when its server call succeeds.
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
 * 粉丝
 * <p>
 * Lists the current user's fans one page at a time. Each row shows whether the user follows that
 * fan back, and its label can be tapped to follow or unfollow.
 */

public class FansActivity extends BaseActivity {

    private EaseTitleBar titleBar;
    private PtrClassicFrameLayout ptrLayout;
    private ListView fansListView;
    private FansAdapter adapter;
    private List<FansBean> fansList;
    private UserInfo curuser;

    /**
     * Counts the pages loaded so far. A request asks for mCurPage + 1, so after two loads
     * (mCurPage 2) the next request asks for pageNo 3.
     */
    private int mCurPage = 0;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.pull_load_layout);

        fansListView = (ListView) findViewById(R.id.fans_listview);
        fansList = new ArrayList<>();
        adapter = new FansAdapter();
        fansListView.setAdapter(adapter);

        curuser = ChatHelper.getInstance().getCurrentUser();
        loadfanslist();

        ptrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadfanslist();

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });

    }

    private void refresh() {
        mCurPage = 0;
        fansList.clear();
        // Telling the adapter at once keeps the ListView from reading rows that were just removed
        // while the reload is in flight.
        adapter.notifyDataSetChanged();
        loadfanslist();

    }

    private void loadfanslist() {
        // Built from curuser.id, which onCreate reads before the first load. The page number and
        // page size travel as parameters of the GET.
        String url = String.format("/artist/%s/fans", curuser.id);
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("pageNo", String.valueOf(mCurPage + 1));
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The counter advances on each success call, before parsing, so the next load
                    // requests the following page.
                    mCurPage++;
                    JSONObject jo = new JSONObject(result);
                    JSONObject pageObject = jo.getJSONObject("page");
                    JSONArray fanslistjb = pageObject.getJSONArray("list");

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<FansBean>>() {
                    }.getType();
                    List<FansBean> list = gson.fromJson(fanslistjb.toString(), type);
                    // New pages are appended, so the list only grows until refresh clears it.
                    fansList.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Releases the pull indicator once the request ends, whether the pull was a
                // refresh or a load-more.
                ptrLayout.refreshComplete();
            }
        };
        HttpHelper.get(params, callback);
    }

    /**
     * 关注用户
     */
    private void followUser(final FansBean bean, final TextView textView) {
        String url = String.format("/artist/focus/%s/%s", curuser.id, bean.getId());
        HttpRequestParams params = new HttpRequestParams(url);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // An isFocus of "0" marks a fan the user follows, which getView draws as 已关注.
                bean.setIsFocus("0");
                // The label changes through runOnUiThread, so the view is touched only on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the row may show another fan by now, and binds from its own bean
                        if (textView.getTag() == bean) {
                            textView.setText("已关注");
                        }
                    }
                });
            }
        };
        HttpHelper.post(params, callback);
    }

    /**
     * 取消关注
     */
    private void cancelFollowUser(final FansBean bean, final TextView textView) {
        // Same URL as followUser but sent as DELETE. On success isFocus becomes "1" and the label
        // goes back to 关注.
        String url = String.format("/artist/focus/%s/%s", curuser.id, bean.getId());
        HttpRequestParams params = new HttpRequestParams(url);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                bean.setIsFocus("1");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textView.getTag() == bean) {
                            textView.setText("关注");
                        }
                    }
                });
            }
        };
        HttpHelper.request(HttpMethod.DELETE, params, callback);
    }

    class FansAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fansList.size();
        }

        @Override
        public Object getItem(int i) {
            return fansList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final FansBean fansBean = fansList.get(i);
            ViewHolder holder;
            // A null view means no recycled row is available, so a row is inflated and its child
            // views are cached in a ViewHolder stored as the row's tag. Otherwise the cached
            // holder is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(FansActivity.this).inflate(R.layout.my_follow_listview_item, null);
                view.setTag(holder);
                holder.avater = (ImageView) view.findViewById(R.id.header_icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.status = (TextView) view.findViewById(R.id.follow_status);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            EasyUtil.loadAvatar(holder.avater, fansBean.getId(), fansBean.getAvatar());
            holder.name.setText(fansBean.getNickName());
            // Any isFocus other than "0", including null, shows the follow label.
            if ("0".equals(fansBean.getIsFocus())) {
                holder.status.setText("已关注");
            } else {
                holder.status.setText("关注");
            }

            // Tagging the label with the bean it now shows lets the follow callbacks check whether
            // the row was reused for another fan before they edit it.
            holder.status.setTag(fansBean);
            final ViewHolder finalHolder = holder;
            // The listener is replaced on every bind, so a tap acts on this position's bean. It
            // reads isFocus at tap time, so a label already changed by a callback toggles the
            // right way.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("0".equals(fansBean.getIsFocus())) {
                        cancelFollowUser(fansBean, finalHolder.status);
                    } else {
                        followUser(fansBean, finalHolder.status);
                    }
                }
            });
            return view;
        }

    }

    /**
     * Caches a row's child views so that reused rows skip findViewById.
     */
    class ViewHolder {
        ImageView avater;
        TextView name;
        TextView status;
    }
}
