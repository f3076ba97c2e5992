/*
 * Builds the message tab from every SDK conversation that has a last message, sorted newest first
 * by that message's time. It stays current through a message listener that is active only between
 * onResume and onPause. Each row resolves its name and avatar from ChatHelper's groups or
 * contacts, falling back to the raw id and the default avatar, and shows the last text and an
 * unread badge. A tap opens ChatActivity with the conversation id and chat type.
 */
package com.zalralor.aoe.activity.chat;

import android.app.Activity;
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
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.Constant;
import com.zalralor.aoe.util.EasyUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The message tab: the chat conversations, the newest last message first. The title bar's right
 * button opens the contacts.
 */
public class MessageListFragment extends BaseFragment {

    /**
     * Same list object the adapter holds; refresh clears and refills it in place.
     */
    private List<EMConversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;

    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        EaseTitleBar titleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ContactListActivity.class));
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ConversationAdapter(getActivity(), conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra(Constant.EXTRA_USER_ID, conversation.conversationId());
                // The chat type follows the conversation's group flag, so ChatActivity opens the
                // matching conversation type.
                intent.putExtra(Constant.EXTRA_CHAT_TYPE, conversation.isGroup() ? Constant.CHATTYPE_GROUP : Constant.CHATTYPE_SINGLE);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt before the listener is added, so it is current when the tab becomes
        // visible.
        refresh();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    // 会话列表，按最后一条消息时间倒序
    private void refresh() {
        // Returns while onCreateView has not yet created the adapter.
        if (adapter == null) {
            return;
        }
        conversations.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Empty conversations are dropped; the comparator and getView both read getLastMessage
            // without a null check.
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                // rhs is compared before lhs to reverse the order: lhs at 1000 and rhs at 2000
                // gives 1, so the newer rhs comes first.
                return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView unread;
    }

    private static class ConversationAdapter extends ArrayAdapter<EMConversation> {

        ConversationAdapter(Context context, List<EMConversation> objects) {
            super(context, R.layout.row_conversation, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_conversation, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EMConversation conversation = getItem(position);
            String id = conversation.conversationId();
            if (conversation.isGroup()) {
                Group group = ChatHelper.getInstance().getGroupByEaseId(id);
                holder.name.setText(group != null ? group.name : id);
                // Group rows always show the default avatar; the name falls back to the raw id
                // when the group is not cached.
                holder.avatar.setImageResource(R.drawable.em_default_avatar);
            } else {
                EaseUser user = ChatHelper.getInstance().getContactList().get(id);
                if (user != null) {
                    holder.name.setText(user.getShowName());
                    // Only known contacts get a loaded avatar; strangers show their id and the
                    // default avatar.
                    EasyUtil.loadAvatar(holder.avatar, user.getServerId(), user.getAvatar());
                } else {
                    holder.name.setText(id);
                    holder.avatar.setImageResource(R.drawable.em_default_avatar);
                }
            }
            EMMessage last = conversation.getLastMessage();
            // A last message that is not text shows an empty preview.
            holder.message.setText(last.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) last.getBody()).getMessage() : "");
            int unread = conversation.getUnreadMsgCount();
            holder.unread.setText(String.valueOf(unread));
            // The count is always written, and the badge is hidden at 0, so recycled rows never
            // show a stale number.
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
