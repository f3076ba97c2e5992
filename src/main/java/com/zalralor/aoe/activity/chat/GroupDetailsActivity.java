/*
 * Shows and edits one chat group's details: its member grid, name, notice, the user's own nickname
 * in the group, the mute and show-nickname switches, clearing the history, and leaving or
 * dismissing the group. Edits open EditActivity or GroupPickContactsActivity with
 * startActivityForResult, and onActivityResult turns the returned value into an HTTP request
 * through HttpHelper. After member changes, updateGroup refetches groups from the server and
 * redraws the grid, title and nickname. The fields group, memberList, isOwner and the one
 * progressDialog are shared by every request path. Block and unblock call the chat SDK on a
 * background thread and post the result back to the UI thread.
 */
package com.zalralor.aoe.activity.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.domain.PickUser;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.PreferenceManager;
import com.zalralor.aoe.util.ToastUtil;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMPushConfigs;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseExpandGridView;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;

public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GroupDetailsActivity";
    /**
     * Each child screen gets its own request code so the switch in onActivityResult can tell which
     * editor or picker returned.
     */
    private static final int REQUEST_CODE_ADD_USER = 0;
    private static final int REQUEST_CODE_DELETE_USER = 7;
    private static final int REQUEST_CODE_EDIT_GROUPNAME = 5;
    private static final int REQUEST_CODE_EDIT_GROUP_DESCRIPTION = 6;
    private static final int REQUEST_CODE_EDIT_GROUPNICKNAME = 8;

    /**
     * Set only after the layout is inflated and cleared in onDestroy, so it stays unassigned when
     * the group lookup fails and the activity finishes early.
     */
    public static GroupDetailsActivity instance;
    private GridAdapter membersAdapter;
    /**
     * Replaced as a whole from ChatHelper in onCreate and after every successful fetch; the
     * adapter reads this field directly, so reassigning it and calling notifyDataSetChanged is
     * enough to redraw.
     */
    private List<GroupMember> memberList = Collections.synchronizedList(new ArrayList<>());
    private Button deleteBtn;
    private EMPushConfigs pushConfigs;
    /**
     * One dialog shared by every request; it is created lazily and each request's callback
     * dismisses it, so a new request reuses it and only changes its message.
     */
    private ProgressDialog progressDialog;
    private Group group;
    private String easeGroupId;
    /**
     * Computed once in onCreate; it picks the exit-button label, hides the name and notice rows,
     * and adds the two add and remove cells to the grid.
     */
    private boolean isOwner;
    private TextView groupNameTv;
    private TextView groupnicknameTv;
    private TextView titletv;
    /**
     * Filled only when updateGroup succeeds, so it is null until then and the nickname editor
     * opens with that value.
     */
    private String myGroupNickName;
    private EaseSwitchButton shownickButton;
    private EaseSwitchButton switchButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        easeGroupId = getIntent().getStringExtra("easeGroupId");

        // The group must already be cached locally; if it is not, the activity finishes before
        // setContentView, so no view field is ever touched.
        group = ChatHelper.getInstance().getGroupByEaseId(easeGroupId);
        if (group == null) {
            finish();
            return;
        }

        setContentView(R.layout.em_activity_group_details);
        instance = this;

        // 清除聊天记录
        RelativeLayout clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);

        deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);
        RelativeLayout changeGroupNameLayout = (RelativeLayout) findViewById(R.id.rl_change_group_name);
        RelativeLayout changeGroupDescriptionLayout = (RelativeLayout) findViewById(R.id.rl_change_group_description);
        RelativeLayout rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
        switchButton = (EaseSwitchButton) findViewById(R.id.switch_btn);
        shownickButton = (EaseSwitchButton) findViewById(R.id.show_group_nickname);

        // The switch mirrors the stored preference, and toggleShowNickName writes any change back
        // to it.
        if (PreferenceManager.getInstance().isShowGroupNickName()) {
            shownickButton.openSwitch();
        } else shownickButton.closeSwitch();

        // 搜索
        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.rl_search);

        isOwner = group.ownerId.equals(ChatHelper.getInstance().getCurrentUserId());
        if (isOwner) {
            deleteBtn.setText(R.string.dismiss_group);
        } else {
            deleteBtn.setText(R.string.Exit_the_group_chat);
            changeGroupNameLayout.setVisibility(View.GONE);
            changeGroupDescriptionLayout.setVisibility(View.GONE);
        }

        deleteBtn.setOnClickListener(this);
        findViewById(R.id.show_nickname_ly).setOnClickListener(this);
        findViewById(R.id.group_nick_name_ly).setOnClickListener(this);
        pushConfigs = EMClient.getInstance().pushManager().getPushConfigs();
        // The mute switch starts on only when this ease id is in the push config's no-push list;
        // otherwise it keeps its layout default.
        if (pushConfigs.getNoPushGroups().contains(easeGroupId)) switchButton.openSwitch();


        titletv = (TextView) findViewById(R.id.group_name);
        groupNameTv = (TextView) findViewById(R.id.groupname);
        groupNameTv.setText(group.name);
        groupnicknameTv = (TextView) findViewById(R.id.groupnickname);

        // The cached member list is shown at once, and the server fetch below replaces it when it
        // returns.
        memberList = ChatHelper.getInstance().getGroupMemberList(group.id);
        membersAdapter = new GridAdapter(this, R.layout.em_grid_owner, memberList);
        EaseExpandGridView userGridview = (EaseExpandGridView) findViewById(R.id.gridview);
        userGridview.setAdapter(membersAdapter);

        // The title and the user's nickname are filled only by this asynchronous fetch; until it
        // succeeds they keep their layout text.
        updateGroup();

        clearAllHistory.setOnClickListener(this);
        changeGroupNameLayout.setOnClickListener(this);
        changeGroupDescriptionLayout.setOnClickListener(this);
        rl_switch_block_groupmsg.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    /**
     * Asks ChatHelper to refresh groups from the server. On success it moves to the UI thread
     * before touching the list and views. Errors and progress are ignored, so the screen keeps its
     * previous data.
     */
    private void updateGroup() {
        ChatHelper.getInstance().asyncFetchGroupsFromServer(new EMCallBack() {
            @Override
            public void onSuccess() {
                GroupDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memberList = ChatHelper.getInstance().getGroupMemberList(group.id);
                        membersAdapter.notifyDataSetChanged();

                        // The count comes from memberList, not getCount, so the owner's two button
                        // cells are excluded; with 5 members the title reads 聊天信息(5).
                        String titleName = "聊天信息(%s)";
                        titletv.setText(String.format(titleName, memberList.size()));
                        // The user's own group nickname is looked up in the fresh member list by
                        // the current user id.
                        myGroupNickName = EasyUtil.getGroupNickName(memberList, ChatHelper.getInstance().getCurrentUserId());
                        groupnicknameTv.setText(myGroupNickName);

                    }
                });
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Only RESULT_OK is handled. The dialog is created here with the adding message, and each case
     * then sets its own message. Text cases do nothing, and show no dialog, when the returned
     * "data" is null or empty. The member cases always send a request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String addingMessage = getResources().getString(R.string.being_added);
        String modifyingNameMessage = getResources().getString(R.string.is_modify_the_group_name);
        if (resultCode == RESULT_OK) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(addingMessage);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            switch (requestCode) {
                case REQUEST_CODE_EDIT_GROUPNAME:
                    final String returnData = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(returnData)) {
                        progressDialog.setMessage(modifyingNameMessage);
                        progressDialog.show();

                        // For group id 12 the path is "group/12/name"; the new name goes in the
                        // "name" body field beside the group's ease id.
                        String requestPath = String.format("group/%s/name", group.id);
                        HttpRequestParams params = new HttpRequestParams(requestPath);
                        params.addBodyParameter("easemobGroupId", group.easemobGroupId);
                        params.addBodyParameter("name", returnData);

                        HttpCallback callback = new HttpCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // The local group is renamed and saved through ChatHelper before
                                // the label is updated, so other screens that read the cache see
                                // the new name.
                                group.name = returnData;
                                ChatHelper.getInstance().updateGroup(group);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        groupNameTv.setText(returnData);
                                    }
                                });
                            }

                            @Override
                            public void onFinished() {
                                super.onFinished();
                                // The dialog is closed in onFinished rather than in onSuccess.
                                progressDialog.dismiss();
                            }
                        };

                        HttpHelper.post(params, callback);

                    }
                    break;
                case REQUEST_CODE_EDIT_GROUP_DESCRIPTION: {
                    final String newDescription = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(newDescription)) {
                        progressDialog.setMessage(modifyingNameMessage);
                        progressDialog.show();

                        // The notice goes to group/<id>/pub under "pub"; on success only a toast
                        // is shown.
                        String requestPath = String.format("group/%s/pub", group.id);
                        HttpRequestParams params = new HttpRequestParams(requestPath);
                        params.addBodyParameter("easemobGroupId", group.easemobGroupId);
                        params.addBodyParameter("pub", newDescription);

                        HttpCallback callback = new HttpCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                GroupDetailsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast("修改成功");
                                    }
                                });
                            }

                            @Override
                            public void onFinished() {
                                super.onFinished();
                                progressDialog.dismiss();
                            }
                        };

                        HttpHelper.post(params, callback);

                    }
                    break;
                }
                case REQUEST_CODE_ADD_USER: {// 添加群成员
                    // The picker returns the chosen users under "newmembers"; they are sent as an
                    // add (PUT) in modifyMembersToGroup.
                    final ArrayList<PickUser> addUserList = data.getParcelableArrayListExtra("newmembers");

                    progressDialog.setMessage(addingMessage);
                    progressDialog.show();


                    modifyMembersToGroup(addUserList, false);


                    break;
                }
                case REQUEST_CODE_DELETE_USER: {
                    // Removal reads the same "newmembers" extra and builds the same body; only the
                    // HTTP method differs.
                    final ArrayList<PickUser> delUserList = data.getParcelableArrayListExtra("newmembers");
                    progressDialog.setMessage("正在删除");
                    progressDialog.show();
                    modifyMembersToGroup(delUserList, true);
                    break;
                }

                case REQUEST_CODE_EDIT_GROUPNICKNAME:
                    final String newNickName = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(newNickName)) {
                        progressDialog.setMessage(modifyingNameMessage);
                        progressDialog.show();

                        // With group id 12 and user id 34 the path is "/group/12/34/name"; the new
                        // nickname goes in the "ownerName" field.
                        String requestPath = String.format("/group/%s/%s/name", group.id, ChatHelper.getInstance().getCurrentUserId());
                        HttpRequestParams params = new HttpRequestParams(requestPath);
                        params.addBodyParameter("ownerName", newNickName);

                        HttpCallback callback = new HttpCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                GroupDetailsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        groupnicknameTv.setText(newNickName);
                                    }
                                });
                            }

                            @Override
                            public void onFinished() {
                                super.onFinished();
                                progressDialog.dismiss();
                            }
                        };
                        HttpHelper.post(params, callback);

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one JSON body for adding or removing members, for example
     * {"id":12,"groupEasemobId":"g","members":[{"id":3,"easemobId":"u3"}]}. It is sent to
     * group/memebers with DELETE when removing and PUT when adding. On success updateGroup
     * refetches, so the grid shows the server's list. An empty list sends "members":[], and a null
     * list throws at the loop.
     */
    private void modifyMembersToGroup(ArrayList<PickUser> members, boolean isDelete) {
        HttpRequestParams params = new HttpRequestParams("group/memebers");
        Gson gson = new Gson();
        Map map = new HashMap();
        map.put("id", group.id);
        map.put("groupEasemobId", group.easemobGroupId);
        List<Map> maplist = new ArrayList<>();
        for (PickUser user : members) {
            Map usermap = new HashMap();
            usermap.put("id", user.id);
            usermap.put("easemobId", user.easemobId);
            maplist.add(usermap);
        }
        map.put("members", maplist);

        // The whole JSON string is sent as one body parameter with an empty name.
        params.addBodyParameter("", gson.toJson(map));

        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                updateGroup();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        };

        HttpMethod method;
        if (isDelete) {
            method = HttpMethod.DELETE;
        } else {
            method = HttpMethod.PUT;
        }
        HttpHelper.request(method, params, callback);
    }

    /**
     * 退出群
     */
    public void exitDeleteGroup() {

        // The owner dismisses the group with DELETE group/<id>/<ownerId>/info; anyone else leaves
        // with DELETE group/<id>/<userId>/member. On success GroupsActivity is started, and this
        // activity is not finished here. No progress dialog is shown.
        String requestPath;
        if (group.ownerId.equals(ChatHelper.getInstance().getCurrentUserId())) {
            //解散群
            requestPath = String.format("group/%s/%s/info", group.id, group.ownerId);
        } else {
            //退出群
            requestPath = String.format("group/%s/%s/member", group.id, ChatHelper.getInstance().getCurrentUserId());
        }
        HttpRequestParams params = new HttpRequestParams(requestPath);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                startActivity(new Intent(GroupDetailsActivity.this, GroupsActivity.class));
            }
        };
        HttpHelper.request(HttpMethod.DELETE, params, callback);
    }

    /**
     * 清空群聊天记录
     */
    private void clearGroupHistory() {
        // The conversation is looked up by the group's ease id as a group chat; when none exists
        // locally nothing is cleared, but the toast is still shown.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.easemobGroupId, EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            conversation.clearAllMessages();
        }

        ToastUtil.showToast(R.string.messages_are_empty);
    }

    /**
     * Caches a cell's avatar and name views in the view's tag, so recycled cells skip the lookups.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    /**
     * For an owner the grid has two trailing cells after the members: add at getCount()-2 and
     * remove at getCount()-1. With 3 members the count is 5: positions 0–2 are members, 3 is add
     * and 4 is remove. A non-owner sees only the 3 member cells.
     */
    private class GridAdapter extends ArrayAdapter<GroupMember> {

        private int res;

        public GridAdapter(Context context, int textViewResourceId, List<GroupMember> objects) {
            super(context, textViewResourceId, objects);
            res = textViewResourceId;
        }

        @Override
        @Nullable
        public GroupMember getItem(int position) {
            // Reads the activity's memberList field rather than the list given to super, so it
            // follows the list that updateGroup swaps in.
            return memberList.get(position);
        }

        @Override
        public int getCount() {
            return isOwner ? memberList.size() + 2 : memberList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupDetailsActivity.ViewHolder holder = null;
            // A new cell is inflated without a parent and its holder is made once; recycled cells
            // reuse the holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(res, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupDetailsActivity.ViewHolder) convertView.getTag();
            }
            // The clickable area is looked up on every bind, and the button cells below put a
            // fresh listener on it each time.
            LinearLayout button = (LinearLayout) convertView.findViewById(R.id.button_avatar);
            // 最后一个item，减人按钮
            if (isOwner && position == getCount() - 1) {
                // Remove cell: it opens the picker with "operate" set to "del" and the delete
                // request code, and onActivityResult sends the chosen users as a DELETE.
                holder.textView.setText("");
                holder.imageView.setImageResource(R.drawable.icon_deleteperson_normal);
                convertView.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EMLog.d(TAG, getResources().getString(R.string.Add_a_button_was_clicked));
                        // 进入选人页面
                        startActivityForResult(
                                new Intent(GroupDetailsActivity.this, GroupPickContactsActivity.class)
                                        .putExtra("groupId", easeGroupId)
                                        .putExtra("operate", "del"),
                                REQUEST_CODE_DELETE_USER);
                    }
                });
            } else if (isOwner && position == getCount() - 2) { // 添加群组成员按钮
                // Add cell: the same picker without the "operate" extra, returning to the add
                // request code.
                holder.textView.setText("");
                holder.imageView.setImageResource(R.drawable.icon_addperson_normal);
                convertView.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EMLog.d(TAG, getResources().getString(R.string.Add_a_button_was_clicked));
                        // 进入选人页面
                        startActivityForResult(
                                new Intent(GroupDetailsActivity.this, GroupPickContactsActivity.class)
                                        .putExtra("groupId", easeGroupId),
                                REQUEST_CODE_ADD_USER);
                    }

                });
            } else { // 普通item，显示群组成员
                convertView.setVisibility(View.VISIBLE);
                // Member cells show the member's display name and load the avatar by member id and
                // avatar value.
                GroupMember member = getItem(position);
                holder.textView.setText(member.getShowName());

                EasyUtil.loadAvatar(holder.imageView, member.id, member.avatar);
            }

            return convertView;
        }

    }


    /**
     * Dispatches clicks by view id. Each editor gets a title and the current value under "data",
     * and returns the new value under the same key to onActivityResult.
     */
    @Override
    public void onClick(View v) {
        // 修改群名称
        switch (v.getId()) {
            case R.id.rl_change_group_name:
                startActivityForResult(new Intent(this, EditActivity.class)
                        .putExtra("title", "编辑群名称")
                        .putExtra("data", group.name), REQUEST_CODE_EDIT_GROUPNAME);
                break;
            case R.id.rl_change_group_description:
                startActivityForResult(new Intent(this, EditActivity.class)
                        .putExtra("title", "编辑群公告")
                        .putExtra("data", group.pub), REQUEST_CODE_EDIT_GROUP_DESCRIPTION);
                break;
            case R.id.group_nick_name_ly:
                startActivityForResult(new Intent(this, EditActivity.class)
                        .putExtra("title", "编辑群昵称")
                        .putExtra("data", myGroupNickName), REQUEST_CODE_EDIT_GROUPNICKNAME);
                break;
            case R.id.show_nickname_ly:
                toggleShowNickName();
                break;
            case R.id.rl_switch_block_groupmsg:
                toggleBlockGroup();
                break;
            case R.id.clear_all_history:
                // History is cleared only after the confirm dialog reports confirmed; a dismissal
                // does nothing.
                String confirmClearMessage = getResources().getString(R.string.sure_to_empty_this);
                new EaseAlertDialog(this, null, confirmClearMessage, null, new EaseAlertDialog.AlertDialogUser() {

                    @Override
                    public void onResult(boolean confirmed, Bundle bundle) {
                        if (confirmed) {
                            clearGroupHistory();
                        }
                    }
                }, true).show();
                break;
            // Leaving or dismissing starts at once, with no confirmation step.
            case R.id.btn_exitdel_grp:
                exitDeleteGroup();
                break;
            default:
                break;

        }

    }

    /**
     * The switch is flipped first and its resulting state is saved, so the preference always
     * matches what the switch shows.
     */
    private void toggleShowNickName() {
        if (shownickButton.isSwitchOpen()) {
            shownickButton.closeSwitch();
        } else {
            shownickButton.openSwitch();
        }

        PreferenceManager.getInstance().setShowGroupNickName(shownickButton.isSwitchOpen());
    }

    /**
     * Reuses the shared dialog and sets no message; each caller sets its own message before show.
     */
    private ProgressDialog createProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        return progressDialog;
    }

    /**
     * The switch's current state picks the direction: open means unblock, closed means block. The
     * SDK call blocks, so it runs on a new thread. The switch is flipped only after the call
     * succeeds, on the UI thread. On failure the switch stays as it was and a toast is shown.
     */
    private void toggleBlockGroup() {
        if (switchButton.isSwitchOpen()) {
            EMLog.d(TAG, "change to unblock group msg");
            progressDialog = createProgressDialog();
            progressDialog.setMessage(getString(R.string.Is_unblock));
            progressDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        EMClient.getInstance().groupManager().unblockGroupMessage(group.easemobGroupId);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                switchButton.closeSwitch();
                                progressDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.remove_group_of, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            // blockingMessage is shown while blocking runs. blockFailedMessage is shown in a toast if
            // blocking fails.
            String blockingMessage = getResources().getString(R.string.group_is_blocked);
            // Declared final because the failure runnable on the worker thread reads it.
            final String blockFailedMessage = getResources().getString(R.string.group_of_shielding);
            EMLog.d(TAG, "change to block group msg");
            progressDialog = createProgressDialog();
            progressDialog.setMessage(blockingMessage);
            progressDialog.show();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        EMClient.getInstance().groupManager().blockGroupMessage(group.easemobGroupId);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                switchButton.openSwitch();
                                progressDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), blockFailedMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Applies parallel arrays: the i-th id gets VISIBLE when visibilities[i] is true, otherwise
     * GONE. For ids {a, b} and {true, false}, a is shown and b is hidden. If the lengths differ,
     * it throws before any view changes.
     */
    void setVisibility(Dialog dialog, int[] ids, boolean[] visibilities) throws Exception {
        if (ids.length != visibilities.length) {
            throw new Exception("");
        }
        for (int i = 0; i < ids.length; i++) {
            View view = dialog.findViewById(ids[i]);
            view.setVisibility(visibilities[i] ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Both back paths set RESULT_OK before finishing, so the caller always sees an OK result.
     */
    @Override
    public void back(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Clears the static instance so it no longer refers to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
