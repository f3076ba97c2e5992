/*
 * Lets the user tick people in a letter-sorted list and then either hands the picks back to the
 * calling screen, opens a one-to-one chat, or creates a new group on the server. The "operate"
 * extra picks the mode: "del" lists the current group's members other than the user, and any other
 * value lists the user's contacts, with the group's existing members given to the adapter.
 * onCreate must run first, since it sets the mode flags and the adapter. save() reads the ticked
 * rows through getSelUsers() and branches. createGroup() sends the new group, refreshes the groups
 * through ChatHelper and then opens the group chat.
 */
package com.zalralor.aoe.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.adapter.PickContactAdapter;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.domain.PickUser;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.Constant;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;

public class GroupPickContactsActivity extends BaseActivity {

    private PickContactAdapter contactAdapter;
    /**
     * Members of the group named by groupId, looked up by that group's server id; an empty list
     * when there is no groupId.
     */
    private List<GroupMember> existMembers;
    private String groupId;
    /**
     * Filled by save() and read afterwards by createGroup(), so createGroup() only works after
     * save() has set it.
     */
    private ArrayList<PickUser> selEaseuserList;
    protected boolean isCreatingNewGroup;
    private UserInfo currUser;
    private LinearLayout headerView;
    /**
     * "del" and "create" each switch on a mode; any other value, including null, means adding
     * members to an existing group.
     */
    private String operate;
    private boolean isDel;

    /**
     * Gson turns these field names straight into JSON keys for the create request, so renaming a
     * field changes what the server receives.
     */
    class GroupCreate {
        public List<GroupUser> members;
        public String name;
        public String ownerEasemobId;
        public String ownerId;
        public String pub;
    }

    class GroupUser {

        public String easemobId;
        public String id;
        public String nickName;
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_group_pick_contacts);
        headerView = (LinearLayout) findViewById(R.id.header_view);

        currUser = ChatHelper.getInstance().getCurrentUser();

        // Absent when a new group is being created, which leaves existMembers empty below.
        groupId = getIntent().getStringExtra("groupId");// 当前群ID
        operate = getIntent().getStringExtra("operate"); // 群成员操作标志
        isDel = "del".equals(operate); // 是否删除群成员
        isCreatingNewGroup = "create".equals(operate);

        // 获取已有成员
        if (groupId != null) { // 新建群无群ID
            Group group = ChatHelper.getInstance().getGroupByEaseId(groupId);
            existMembers = ChatHelper.getInstance().getGroupMemberList(group.id);
        }
        if (existMembers == null) {
            existMembers = new ArrayList<GroupMember>();
        }

        // 可用人员
        List<PickUser> alluserList = new ArrayList<PickUser>();

        // In delete mode the rows are the group's own members, so the user can tick the ones to
        // remove.
        if (isDel) {
            for (GroupMember member : existMembers) {
                // 排除自己
                if (!member.easemobId.equals(currUser.easemobId)) {
                    PickUser user = new PickUser();
                    user.id = member.id;
                    user.easemobId = member.easemobId;
                    user.avatar = member.avatar;
                    user.nickName = member.getShowName();
                    user.initialLetter = ChatHelper.getInitialLetter(member.getShowName());
                    alluserList.add(user);
                }
            }
            // Emptied before the adapter gets it, because getSelUsers() drops every ticked row the
            // adapter reports as an existing user, and here every row is a group member.
            headerView.setVisibility(View.GONE);
            existMembers.clear();// 移除所有本群成员显示
        } else {
            // 获取好友列表
            for (EaseUser user : ChatHelper.getInstance().getContactList().values()) {
                // Skips the two placeholder entries in the contact map that stand for the
                // new-friends and groups items, not for real people.
                if (user.getUsername().equals("item_new_friends") | user.getUsername().equals("item_groups"))
                    continue;
                PickUser pickUser = new PickUser();
                pickUser.id = user.getServerId();
                pickUser.easemobId = user.getUsername();
                pickUser.avatar = user.getAvatar();
                pickUser.nickName = user.getShowName();
                pickUser.initialLetter = ChatHelper.getInitialLetter(user.getShowName());
                alluserList.add(pickUser);
            }
        }

        // 排序 按首字母顺序, "#" 排在最后
        Collections.sort(alluserList, new Comparator<PickUser>() {

            @Override
            public int compare(PickUser lhs, PickUser rhs) {
                // Rows with the same initial letter are ordered by nickname; otherwise by letter,
                // with "#" always last. For example "A" against "#" returns -1, so the A row comes
                // first.
                if (lhs.initialLetter.equals(rhs.initialLetter)) {
                    return lhs.nickName.compareTo(rhs.nickName);
                } else {
                    if ("#".equals(lhs.initialLetter)) {
                        return 1;
                    } else if ("#".equals(rhs.initialLetter)) {
                        return -1;
                    }
                    return lhs.initialLetter.compareTo(rhs.initialLetter);
                }

            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter gets both the rows and existMembers; getSelUsers() later asks it which
        // ticked rows are existing members.
        contactAdapter = new PickContactAdapter(this, R.layout.em_row_contact_with_checkbox, alluserList, existMembers);
        listView.setAdapter(contactAdapter);
        EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);

        // 点击列表项时切换勾选状态
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row's checkbox is toggled here; getSelUsers() reads the selection from
                // contactAdapter.isCheckedArray, not from the views.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.toggle();
            }
        });
    }

    /**
     * With nothing ticked the screen just closes. Delete mode and add-to-group mode return the
     * picks under "newmembers" with RESULT_OK. Create mode opens a single chat for one pick or
     * calls createGroup() for more.
     */
    public void save(View v) {
        selEaseuserList = getSelUsers();
        if (selEaseuserList.size() == 0) {
            finish();
        } else {
            if (isDel) {
                // 返回新数据进行删除
                Intent intent = new Intent();
                intent.putExtra("newmembers", selEaseuserList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Zero selections were handled above, so this means exactly one person was picked.
                // A new "group" of one opens a one-to-one chat instead.
                if (isCreatingNewGroup && selEaseuserList.size() <= 1) {
                    // 如果只选中了一个人, 创建单聊
                    Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
                    intent.putExtra("chatType", Constant.CHATTYPE_SINGLE);
                    intent.putExtra("userId", selEaseuserList.get(0).easemobId);
                    // The picker is not finished here, so it stays behind the chat.
                    startActivityForResult(intent, 0);
                } else {
                    if (isCreatingNewGroup) {
                        // 创建新群
                        createGroup();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("newmembers", selEaseuserList);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    }

    // 创建群组
    private void createGroup() {
        // The current user is put first in the member list, ahead of the picked people.
        final List<GroupUser> groupUsers = new ArrayList<>();

        GroupUser me = new GroupUser();
        me.id = currUser.id;
        me.easemobId = currUser.easemobId;
        me.nickName = currUser.nickName;
        groupUsers.add(me);// 把自己放进去

        // 群名: 取前三个成员的昵称
        StringBuffer groupName = new StringBuffer();

        // The name joins the first three nicknames. With picks Ann, Bo, Cy and Di the name is
        // "Ann、Bo、Cy..."; with only Ann and Bo it is "Ann、Bo、". Every pick, not only the first
        // three, becomes a member.
        for (int i = 0; i < selEaseuserList.size(); i++) {
            PickUser easeUser = selEaseuserList.get(i);
            if (i < 3) {
                groupName.append(easeUser.nickName);
                if (i == 2) {
                    groupName.append("...");
                } else {
                    groupName.append("、");
                }
            }

            GroupUser gUser = new GroupUser();
            gUser.id = easeUser.id;
            gUser.easemobId = easeUser.easemobId;
            gUser.nickName = easeUser.nickName;
            groupUsers.add(gUser);
        }

        final GroupCreate create = new GroupCreate();
        create.name = groupName.toString();
        create.ownerEasemobId = currUser.easemobId;
        create.ownerId = currUser.id;
        create.pub = "";
        create.members = groupUsers;

        Gson gson = new Gson();
        HttpRequestParams params = new HttpRequestParams("group/info");
        // The whole JSON payload goes in as one body parameter with an empty name.
        params.addBodyParameter("", gson.toJson(create));
        HttpCallback<String> callback = new HttpCallback<String>() {

            @Override
            public void onSuccess(final String result) {
                // The group list is refreshed first, and the chat opens only inside that refresh's
                // success callback.
                ChatHelper.getInstance().asyncFetchGroupsFromServer(new EMCallBack() {

                    public void onSuccess() {
                        try {
                            // The reply must carry "groupId" and "easemobGroupId". A parse failure
                            // here, or an error from the refresh, ends silently without opening a
                            // chat.
                            JSONObject jsonObject = new JSONObject(result);
                            String serverGroupId = jsonObject.getString("groupId");
                            String easeGroupId = jsonObject.getString("easemobGroupId");
                            Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
                            intent.putExtra("chatType", Constant.CHATTYPE_GROUP);
                            intent.putExtra("userId", easeGroupId);
                            // The key is spelled "severGroupId", and the chat screen has to read
                            // it under that exact spelling.
                            intent.putExtra("severGroupId", serverGroupId);
                            intent.putExtra("groupname", create.name);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                        }
                    }

                    public void onProgress(int progress, String status) {
                    }

                    public void onError(int code, String message) {
                    }
                });
            }
        };

        HttpHelper.request(HttpMethod.PUT, params, callback);
    }

    /**
     * Walks the adapter's checked flags by index and returns the ticked rows whose server id the
     * adapter does not report as an existing member.
     */
    private ArrayList<PickUser> getSelUsers() {
        ArrayList<PickUser> members = new ArrayList<PickUser>();
        // The loop length comes from the flag array, and getItem(i) is read at the same index, so
        // the array has to line up with the adapter's rows.
        int len = contactAdapter.isCheckedArray.length;
        PickUser curUser;
        String severId;
        for (int i = 0; i < len; i++) {
            curUser = contactAdapter.getItem(i);
            severId = curUser.id;
            // 过滤掉新增用户中已存在群成员
            if (contactAdapter.isCheckedArray[i] && !contactAdapter.isExistUser(severId)) {
                members.add(curUser);
            }
        }
        return members;
    }

    /**
     * 点击进入群组列表
     *
     * @param v
     */
    public void choseGroup(View v) {
        // Only opens the group list; nothing is returned to this screen.
        Intent intent = new Intent();
        intent.setClass(this, GroupsActivity.class);
        startActivity(intent);
    }

}
