/*
 * Shows the current user's labels from the server in a swipe list. Swiping a row reveals a delete
 * button; the label is deleted on the server and leaves the list after that succeeds. Tapping a
 * row edits that label, and the add button creates one; both open LabelActivity for a result. Any
 * RESULT_OK reloads the whole list from the server.
 */
package com.zalralor.aoe.activity.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.Label;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;

// 标签列表界面
public class LabelListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView addLabelTv;
    /**
     * LabelAdapter reads this field on every call, so replacing it with a new list takes effect
     * after notifyDataSetChanged.
     */
    private ArrayList<Label> labelLists;
    /**
     * One item built in onCreate and added to every swipe menu the creator makes.
     */
    private SwipeMenuItem deleteMenuItem;
    private String curUserId;
    private SwipeMenuListView labelListView;
    private LabelAdapter adapter;
    private EaseTitleBar titleBar;
    private LayoutInflater inflater;
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_list);
        inflater = LayoutInflater.from(this);
        // Used in the list request path, tag/{id}/list.
        curUserId = ChatHelper.getInstance().getCurrentUserId();
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addLabelTv = (TextView) findViewById(R.id.tv_add_label);
        addLabelTv.setOnClickListener(this);
        dialog = new ProgressDialog(this);
        labelListView = (SwipeMenuListView) findViewById(R.id.label_listview);
        labelLists = new ArrayList<>();
        adapter = new LabelAdapter();
        labelListView.setAdapter(adapter);
        requetList();
        // 初始化删除按钮
        deleteMenuItem = new SwipeMenuItem(this);
        deleteMenuItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
        // The button is 70 dp wide, converted to pixels.
        deleteMenuItem.setWidth(Utils.dip2px(70));
        deleteMenuItem.setTitle("删除");
        deleteMenuItem.setTitleSize(14);
        deleteMenuItem.setTitleColor(Color.WHITE);

        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row's menu gets the same single delete item.
                menu.addMenuItem(deleteMenuItem);
            }
        };
        labelListView.setOnItemClickListener(this);
        labelListView.setMenuCreator(menuCreator);

        labelListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The delete button is the only menu item, so it has index 0.
                switch (index) {
                    case 0:
                        removeLabel(position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    // 删除一个标签
    private void removeLabel(final int index) {
        // The label is captured when the swipe happens. It leaves the local list, found by itself
        // rather than by a position that may have shifted, only after the server DELETE succeeds.
        final Label removeLabel = labelLists.get(index);
        // The label's id goes into the path, so id 42 gives "/tag/42".
        String delUrl = String.format("/tag/%s", removeLabel.id);
        HttpRequestParams params = new HttpRequestParams(delUrl);
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                SystemClock.sleep(300);
                // Removed by identity, so a shift in positions since the swipe does not matter.
                labelLists.remove(removeLabel);
                adapter.notifyDataSetChanged();
            }
        };
        HttpHelper.request(HttpMethod.DELETE, params, callback);
    }

    // 请求接口，获取列表
    private void requetList() {
        // Closed in onFinished rather than in onSuccess, so closing the dialog does not depend on
        // the request succeeding.
        dialog.show();
        String requestPath = String.format("tag/%s/list", curUserId);
        HttpRequestParams params = new HttpRequestParams(requestPath);
        HttpCallback<String> callback = new HttpCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // A TypeToken keeps the generic element type that Gson needs to build Label
                // objects.
                Type type = new TypeToken<ArrayList<Label>>() {
                }.getType();
                Gson gson = new Gson();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // The labels sit in the reply's "list" field; the new list replaces the old
                    // one.
                    labelLists = gson.fromJson(jsonObject.getString("list"), type);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                dialog.dismiss();
            }
        };
        HttpHelper.get(params, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_label:
                // 新建一个标签
                Intent intent = new Intent();
                intent.setClass(this, LabelActivity.class);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Code 0 covers both creating and editing, so either way a successful result
                // reloads the list.
                case 0:
                    requetList();
                    break;
                default:
                    break;
            }
        }
    }

    class LabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return labelLists.size();
        }

        @Override
        public Object getItem(int position) {
            return labelLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = inflater.inflate(R.layout.label_listview_item_layout, null);
                viewholder.lableMeber = (TextView) convertView.findViewById(R.id.label_member);
                viewholder.lableName = (TextView) convertView.findViewById(R.id.label_name);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            Label label = labelLists.get(position);
            viewholder.lableMeber.setText(label.getMeberStr());
            // The name is shown with the member count, so "Work" with three members reads "Work
            // (3)".
            viewholder.lableName.setText(String.format("%s (%s)", label.name, label.memebers.size()));
            return convertView;

        }
    }

    static class ViewHolder {
        TextView lableMeber;
        TextView lableName;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 编辑
        Label label = labelLists.get(position);
        Intent intent = new Intent();
        intent.setClass(this, LabelActivity.class);
        intent.putExtra("label", label);
        startActivityForResult(intent, 0);
    }
}
