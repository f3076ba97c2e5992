/*
 * Runs one single or group chat over the easemob SDK. onCreate reads the target id and chat type
 * and wires the title bar, list and send button. onResume sets the title, loads group members for
 * sender names, reloads and registers a message listener, which onPause removes. Every reload goes
 * through refresh, which marks the conversation read and rebuilds the shared message list with
 * text messages only. Sending also ends in refresh.
 */
package com.zalralor.aoe.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.Constant;
import com.zalralor.aoe.util.ToastUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A single or group chat with the easemob id in the "userId" extra; "chatType" 2 is a group chat.
 * Shows the text messages, sends text, and marks what it shows as read.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Peer or group easemob id; it is also the conversation id that incoming messages are matched
     * against.
     */
    private String toChatUsername;
    private boolean isGroup;
    private EaseTitleBar titleBar;
    private ListView listView;
    private EditText editText;
    /**
     * Same list object the adapter holds; only refresh rewrites it, and every call to refresh runs
     * on the main thread.
     */
    private List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    /**
     * Current group's members, reloaded in each onResume and read by nameOf to label senders;
     * empty for single chats or an unknown group.
     */
    private List<GroupMember> members = new ArrayList<>();

    /**
     * Registered only between onResume and onPause, so no reload runs while the screen is in the
     * background.
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                // One matching message is enough because refresh reloads the whole conversation;
                // the return stops further posts for the same batch. Messages for other
                // conversations are ignored.
                if (toChatUsername.equals(message.conversationId())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUsername = getIntent().getStringExtra(Constant.EXTRA_USER_ID);
        // Anything other than CHATTYPE_GROUP, including a missing extra (which defaults to
        // CHATTYPE_SINGLE), opens a single chat.
        isGroup = getIntent().getIntExtra(Constant.EXTRA_CHAT_TYPE, Constant.CHATTYPE_SINGLE) == Constant.CHATTYPE_GROUP;

        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (isGroup) {
            // 群聊详情
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Group details receives the easemob group id under "easeGroupId".
                    startActivity(new Intent(ChatActivity.this, GroupDetailsActivity.class)
                            .putExtra("easeGroupId", toChatUsername));
                }
            });
        }
        listView = (ListView) findViewById(R.id.list);
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(editText.getText().toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group's name and members may have changed in GroupDetailsActivity.
        if (isGroup) {
            // Title falls back from the cached group name to the "groupname" extra and then to the
            // raw id. If the group is unknown, members stays empty and sender names fall back to
            // contacts or ids.
            Group group = ChatHelper.getInstance().getGroupByEaseId(toChatUsername);
            members = group != null ? ChatHelper.getInstance().getGroupMemberList(group.id) : new ArrayList<GroupMember>();
            String name = group != null ? group.name : getIntent().getStringExtra("groupname");
            titleBar.setTitle(name != null ? name : toChatUsername);
        } else {
            // In a single chat members is empty, so the title is the contact's show name or the
            // raw id.
            titleBar.setTitle(nameOf(toChatUsername));
        }
        refresh();
        // Added after the first reload; from here on, incoming messages for this chat trigger
        // refresh.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    private void sendTextMessage(String text) {
        // Blank or whitespace-only input is dropped; other text is sent as typed, without
        // trimming.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
        if (isGroup) {
            // Without this the message keeps its default single-chat type and is not addressed as
            // a group message.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // Only a failure already recorded when sendMessage returns shows the toast.
        if (message.status() == EMMessage.Status.FAIL) {
            ToastUtil.showToast("发送失败");
        }
        // The input is cleared even when the failure toast was shown.
        editText.setText("");
        refresh();
    }

    private void refresh() {
        // The last argument asks the SDK to create the conversation when none exists yet, so a
        // first chat still gets a conversation to read.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        // Everything loaded is marked read, including messages that arrive while the screen is
        // open, because the listener also goes through refresh.
        conversation.markAllMessagesAsRead();
        messages.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            // Image, voice and other non-text messages are left out; the adapter's cast depends on
            // this.
            if (message.getBody() instanceof EMTextMessageBody) {
                messages.add(message);
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, the last row.
        listView.setSelection(adapter.getCount() - 1);
    }

    // 好友昵称，其次群成员昵称，否则环信id
    private String nameOf(String easemobId) {
        // The contact map is keyed by easemob id.
        EaseUser user = ChatHelper.getInstance().getContactList().get(easemobId);
        if (user != null) {
            return user.getShowName();
        }
        for (GroupMember member : members) {
            if (easemobId.equals(member.easemobId)) {
                return member.getShowName();
            }
        }
        return easemobId;
    }

    private static class ViewHolder {
        TextView from;
        TextView content;
    }

    private class MessageAdapter extends ArrayAdapter<EMMessage> {

        MessageAdapter(Context context, List<EMMessage> objects) {
            super(context, R.layout.row_chat_message, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The row root is later cast to LinearLayout, so row_chat_message must have a
                // LinearLayout at its root.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chat_message, parent, false);
                holder = new ViewHolder();
                holder.from = (TextView) convertView.findViewById(R.id.tv_userid);
                holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EMMessage message = getItem(position);
            // The direction sets alignment, label and colour together: own messages are labelled
            // "我" on light blue, others show the sender's name on white.
            boolean sent = message.direct() == EMMessage.Direct.SEND;
            // 自己发的消息靠右
            ((LinearLayout) convertView).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
            holder.from.setText(sent ? "我" : nameOf(message.getFrom()));
            // The cast relies on refresh keeping only EMTextMessageBody messages.
            holder.content.setText(((EMTextMessageBody) message.getBody()).getMessage());
            // Both branches set a colour, so a recycled row never keeps the previous message's
            // background.
            holder.content.setBackgroundColor(sent ? 0xFFD6E4FF : Color.WHITE);
            return convertView;
        }
    }
}
