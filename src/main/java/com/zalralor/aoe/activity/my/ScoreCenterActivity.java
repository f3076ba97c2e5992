/*
 * Shows the signed-in user's avatar, name and point total, together with a list of tasks fetched
 * by a GET from /task/<userId>/list. Each task row shows its name, its reward and a status button
 * whose text and colours depend on statu values 0 to 3. Tapping the button at status 0 calls
 * receiveTask, which moves the task to 1. At status 2 it calls finishTask, which moves the task to
 * 3 and adds the reward to curUser.integral and to the header. Task objects are changed in place,
 * so rows bound later show the new status.
 */
package com.zalralor.aoe.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.ArtistTaskInfo;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.widget.CustomProgressDialog;

import java.util.ArrayList;

public class ScoreCenterActivity extends Activity {
    private ImageView avatarImageView;
    private ListView listView;
    private TaskAdapter adapter;
    /**
     * Read once in onCreate; finishTask adds rewards to its integral field and redraws the total
     * from it.
     */
    private UserInfo curUser;
    private TextView nameTv;
    private TextView scoreTv;
    private CustomProgressDialog dialog;
    private ArrayList<ArtistTaskInfo> taskInfos = new ArrayList<>();
    /**
     * For example, a reward of "30" shows as "+30积分".
     */
    private String addscore = "+%s积分";
    /**
     * For example, a total of 150 shows as "积分150".
     */
    private String score = "积分%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_center);
        avatarImageView = (ImageView) findViewById(R.id.avatar);
        nameTv = (TextView) findViewById(R.id.name);
        listView = (ListView) findViewById(R.id.tasklistview);
        scoreTv = (TextView) findViewById(R.id.jifen);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
        curUser = ChatHelper.getInstance().getCurrentUser();
        scoreTv.setText(String.format(score, curUser.integral));
        nameTv.setText(curUser.nickName);
        EasyUtil.loadAvatar(avatarImageView, curUser.id, curUser.avatar);
        dialog = new CustomProgressDialog(this);
        String taskurl = String.format("/task/%s/list", curUser.id);
        HttpRequestParams params = new HttpRequestParams(taskurl);
        // The callback is typed to ScoreReq, so the result arrives with its task list in the list
        // field.
        HttpCallback<ScoreReq> callback = new HttpCallback<ScoreReq>() {
            @Override
            public void onSuccess(ScoreReq result) {
                // Items are appended; onCreate is the only caller, so taskInfos starts out empty.
                taskInfos.addAll(result.list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        HttpHelper.get(params, callback);
    }

    public void back(View v) {
        onBackPressed();
    }

    class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return taskInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return taskInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Declared final so the click listener below can capture it.
            final ArtistTaskInfo taskInfo = taskInfos.get(i);
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(ScoreCenterActivity.this).inflate(R.layout.score_list_item_layout, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.score = (TextView) view.findViewById(R.id.score);
                holder.status = (TextView) view.findViewById(R.id.status);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(taskInfo.getName());
            holder.score.setText(String.format(addscore, taskInfo.getReward()));
            // Status 0 is a task not yet taken, 1 one taken but not finished, 2 one finished whose
            // points can be claimed, and 3 one already claimed; only 3 uses green.
            if (taskInfo.getStatu() == 0) {
                holder.status.setText("未领取");
                holder.status.setTextColor(getResources().getColor(R.color.black));
                holder.status.setBackgroundResource(R.drawable.button_bg);
            } else if (taskInfo.getStatu() == 1) {
                holder.status.setText("未完成");
                holder.status.setTextColor(getResources().getColor(R.color.black));
                holder.status.setBackgroundResource(R.drawable.button_bg);
            } else if (taskInfo.getStatu() == 2){
                holder.status.setText("领取积分");
                holder.status.setBackgroundResource(R.drawable.button_bg);
                holder.status.setTextColor(getResources().getColor(R.color.black));
            } else if (taskInfo.getStatu() == 3) {
                holder.status.setText("已领取");
                holder.status.setTextColor(getResources().getColor(R.color.text_green));
                holder.status.setBackgroundResource(R.drawable.button_bg_green);
            }
            // holder is assigned on two branches, so the anonymous listener needs this final copy
            // to capture it.
            final ViewHolder finalHolder = holder;
            // The listener is replaced on every bind, so a recycled button always acts on the task
            // now shown in its row.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // only finished tasks can be claimed; a task not yet taken is taken
                    if (taskInfo.getStatu() == 2) {
                        finishTask(taskInfo, finalHolder.status);
                    } else if (taskInfo.getStatu() == 0) {
                        receiveTask(taskInfo, finalHolder.status);
                    }
                }
            });
            return view;
        }
    }

    class ViewHolder {
        TextView name;
        TextView score;
        TextView status;
    }
    /**
     * Takes a task; on success it shows as not finished.
     */
    private void receiveTask(final ArtistTaskInfo info, final TextView textview) {
        // The URL is built from the HttpContants.RECEIVE_TASK pattern, filled with the user id and
        // then the task id.
        HttpRequestParams params = new HttpRequestParams(String.format(HttpContants.RECEIVE_TASK, curUser.id, info.getId()));
        HttpHelper.post(params, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The shared task object is updated so later rebinds show status 1; only the text
                // changes, because statuses 0 and 1 use the same colours.
                info.setStatu(1);
                textview.setText("未完成");
            }
        });
    }

    private void finishTask(final ArtistTaskInfo info, final TextView textview) {
        String url = String.format("/task/%s/finish/%s", curUser.id, info.getId());
        HttpRequestParams params = new HttpRequestParams(url);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // At status 3 the button does nothing, because the click listener reacts only to
                // statuses 0 and 2.
                info.setStatu(3);
                // The text, colours and header total are updated inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textview.setText("已领取");
                        textview.setTextColor(getResources().getColor(R.color.text_green));
                        textview.setBackgroundResource(R.drawable.button_bg_green);
                        // The reward is added to curUser.integral, for example 120 and "30" give
                        // 150. The reward must be an integer string or parseInt throws.
                        curUser.integral += Integer.parseInt(info.getReward());
                        scoreTv.setText(String.format(score, curUser.integral));
                    }
                });
            }
        };
        HttpHelper.post(params, callback);
    }
}
