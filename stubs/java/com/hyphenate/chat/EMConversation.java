// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** A user's conversation, kept in EMCloud; all access holds the EMCloud lock. */
public class EMConversation {

    /**
     * This stub has only Chat and GroupChat, unlike the SDK's conversation type, which also has
     * ChatRoom and other kinds.
     */
    public enum EMConversationType {Chat, GroupChat}

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    void add(EMMessage message) {
        synchronized (EMCloud.class) {
            messages.add(message);
        }
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    public List<EMMessage> getAllMessages() {
        synchronized (EMCloud.class) {
            return new ArrayList<>(messages);
        }
    }

    public EMMessage getLastMessage() {
        synchronized (EMCloud.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        synchronized (EMCloud.class) {
            int count = 0;
            for (EMMessage message : messages) {
                if (message.unread) {
                    count++;
                }
            }
            return count;
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (EMCloud.class) {
            for (EMMessage message : messages) {
                message.unread = false;
            }
        }
    }

    public void clearAllMessages() {
        synchronized (EMCloud.class) {
            messages.clear();
        }
    }
}
