/*
 * Lists the groups ChatHelper knows. Each onResume shows the cached groups at once, then asks the
 * server for groups and reloads on success. Each row shows the group name and an avatar drawn by a
 * GroupAvatarThread started for that row. Tapping a row opens ChatActivity as a group chat; the
 * entry above the list opens the contact picker to create a group.
 */
package com.zalralor.aoe.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.chat.utils.GroupAvatarThread;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.Constant;
import com.hyphenate.EMCallBack;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups. Tapping one opens its group chat; the entry above the list creates a group
 * from the contacts.
 */
public class GroupsActivity extends BaseActivity {

    /**
     * Same list object the adapter holds; refresh rewrites it in place.
     */
    private List<Group> groups = new ArrayList<>();
    private GroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 发起群聊
        findViewById(R.id.tv_new_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "operate" set to "create" tells the picker to build a new group rather than edit
                // one.
                startActivity(new Intent(GroupsActivity.this, GroupPickContactsActivity.class)
                        .putExtra("operate", "create"));
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new GroupAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = groups.get(position);
                Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
                // CHATTYPE_GROUP makes ChatActivity open a group conversation. "groupname" is the
                // title it uses while the group is not yet cached in ChatHelper.
                intent.putExtra(Constant.EXTRA_CHAT_TYPE, Constant.CHATTYPE_GROUP);
                intent.putExtra(Constant.EXTRA_USER_ID, group.easemobGroupId);
                intent.putExtra("groupname", group.name);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached groups show first; the server fetch below may refresh them.
        refresh();
        ChatHelper.getInstance().asyncFetchGroupsFromServer(new EMCallBack() {
            @Override
            public void onSuccess() {
                // The reload is posted to the main thread because it changes the adapter's data.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void refresh() {
        groups.clear();
        // Groups appear in the order the map yields its values; nothing sorts them.
        groups.addAll(ChatHelper.getInstance().getGroupList().values());
        adapter.notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        /**
         * Kept with the row so that a recycled row can cancel the thread it started for its
         * previous group.
         */
        GroupAvatarThread avatarThread;
    }

    private static class GroupAdapter extends ArrayAdapter<Group> {

        GroupAdapter(Context context, List<Group> objects) {
            super(context, R.layout.ease_row_contact, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_contact, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Group group = getItem(position);
            holder.name.setText(group.name);
            // 群头像由成员头像拼成；行被复用时放弃上一个群的头像
            if (holder.avatarThread != null) {
                holder.avatarThread.cancel();
            }
            // The default avatar is shown first so a reused row does not keep the previous group's
            // picture while the new thread works.
            holder.avatar.setImageResource(R.drawable.em_default_avatar);
            // A new thread starts on every getView call, including repeat calls for the same group
            // while scrolling.
            holder.avatarThread = new GroupAvatarThread(getContext(), group, holder.avatar);
            holder.avatarThread.start();
            return convertView;
        }
    }
}
