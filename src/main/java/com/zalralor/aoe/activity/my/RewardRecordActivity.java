/*
 * Shows a paged list of tip records for the signed-in user from tip/<userId>/tipartist, ten per
 * page, with pull-down refresh and pull-up load-more. loadData posts for page pageNo + 1, appends
 * the parsed ArtistTipBean list to mDataList and notifies RecordAdapter. That inner adapter reads
 * mDataList and the activity's inflater directly. refresh resets pageNo and empties the list
 * before loading again. Each row shows the content artist's avatar and name, the creation time and
 * the tip amount.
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
import com.zalralor.aoe.activity.index.bean.ArtistTipBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RewardRecordActivity extends BaseActivity {
    private EaseTitleBar titleBar;
    private ListView recordListView;
    private PtrClassicFrameLayout ptrLayout;
    private List<ArtistTipBean> mDataList;
    /**
     * Created once in onCreate and reused by RecordAdapter for every row it inflates.
     */
    private LayoutInflater inflater;
    private RecordAdapter adapter;
    private String userId;
    /**
     * Pages loaded so far, starting at zero; requests ask for pageNo + 1.
     */
    private int pageNo = 0;
    private int pageSize = 10;
    /**
     * The tip amount fills the placeholder: a tip amount of 5 gives "+5积分".
     */
    private String score = "+%s积分";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_record);
        userId = ChatHelper.getInstance().getCurrentUserId();
        inflater = LayoutInflater.from(this);
        mDataList = new ArrayList<>();
        // RecordAdapter holds no list of its own; it reads mDataList each time it is called, so
        // the list must exist before the adapter is attached.
        adapter = new RecordAdapter();
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordListView = (ListView) findViewById(R.id.record_listview);
        recordListView.setAdapter(adapter);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.pull_load_layout);
        // Pull-up appends the next page; pull-down resets to page 1 through refresh.
        ptrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });

        loadData();
    }

    /**
     * pageNo is reset and the rows are cleared before reloading, so the first response is not
     * appended after stale rows.
     */
    private void refresh() {
        pageNo = 0;
        mDataList.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        String requestUrl = String.format("tip/%s/tipartist", userId);
        HttpRequestParams params = new HttpRequestParams(requestUrl);
        // With pageNo 0 this sends "1"; after three loaded pages it sends "4".
        params.addBodyParameter("pageNo", Integer.toString(pageNo + 1));
        params.addBodyParameter("pageSize", Integer.toString(pageSize));
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The count advances as soon as a success arrives, before the body is parsed.
                    pageNo++;
                    // The array is turned back into JSON text so Gson can parse it as a typed
                    // list.
                    String liststr = new JSONObject(result).getJSONObject("page").getJSONArray("list").toString();
                    Gson gson = new Gson();
                    // A TypeToken is needed because the element type of a generic List is erased
                    // at runtime.
                    Type type = new TypeToken<List<ArtistTipBean>>(){}.getType();
                    List<ArtistTipBean> beanlist = gson.fromJson(liststr, type);
                    mDataList.addAll(beanlist);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever pull indicator started this load once the request ends.
                ptrLayout.refreshComplete();
            }
        };
        HttpHelper.post(params, callback);
    }

    /**
     * Caches the row's views in the view tag so they are looked up only once per row.
     */
    class ViewHolder{
        ImageView avatar;
        ImageView addV;
        TextView nameTv;
        TextView timeTv;
        TextView scoreTv;
    }


    class RecordAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ArtistTipBean artistTipBean = mDataList.get(i);
            ViewHolder viewholder;
            // Views inflated here are always tagged with a holder, so a recycled view can be cast
            // back from its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.record_litem_layout, null);
                viewholder = new ViewHolder();
                viewholder.avatar = (ImageView) view.findViewById(R.id.avatar);
                viewholder.addV = (ImageView) view.findViewById(R.id.add_v);
                viewholder.nameTv = (TextView) view.findViewById(R.id.name);
                viewholder.timeTv = (TextView) view.findViewById(R.id.time);
                viewholder.scoreTv = (TextView) view.findViewById(R.id.score);
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }
            EasyUtil.loadAvatar(viewholder.avatar, artistTipBean.getContentArtistId(), artistTipBean.getContentArtistAvatar());
            viewholder.nameTv.setText(artistTipBean.getContentArtistName());
            // createTime is formatted as year-month-day followed by hour and minute.
            viewholder.timeTv.setText(EasyUtil.getFormatStr(artistTipBean.getCreateTime(), "yyyy-MM-dd HH:mm"));
            // For example, a tip amount of "20" shows as "+20积分".
            viewholder.scoreTv.setText(String.format(score, artistTipBean.getTipAmount()));
            return view;
        }
    }
}
