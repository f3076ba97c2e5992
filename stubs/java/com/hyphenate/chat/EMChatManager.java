// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The logged-in user's conversations, kept in EMCloud. */
public class EMChatManager {

    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The conversations live in memory already. */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        synchronized (EMCloud.class) {
            String me = EMClient.getInstance().currentUser;
            return me == null ? new HashMap<String, EMConversation>() : new HashMap<>(EMCloud.conversationsOf(me));
        }
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (EMCloud.class) {
            String me = EMClient.getInstance().currentUser;
            if (me == null) {
                return createIfNotExists ? new EMConversation(id, type) : null;
            }
            Map<String, EMConversation> conversations = EMCloud.conversationsOf(me);
            EMConversation conversation = conversations.get(id);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        synchronized (EMCloud.class) {
            String me = EMClient.getInstance().currentUser;
            return me != null && EMCloud.conversationsOf(me).remove(id) != null;
        }
    }

    /**
     * Keeps the message in the sender's conversation and delivers a copy to the peer, or to the
     * group's members; it fails when no one is logged in or the peer or group is unknown.
     */
    public void sendMessage(EMMessage message) {
        List<EMMessage> received;
        synchronized (EMCloud.class) {
            String me = EMClient.getInstance().currentUser;
            if (me == null || message.getTo() == null) {
                message.setStatus(EMMessage.Status.FAIL);
                return;
            }
            if (message.getFrom() == null) {
                message.setFrom(me);
            }
            message.setStatus(EMMessage.Status.INPROGRESS);
            EMCloud.conversation(me, message).add(message);
            received = EMCloud.route(message, me);
            message.setStatus(received != null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
        }
        if (received != null && !received.isEmpty()) {
            received(received);
        }
    }

    void received(List<EMMessage> messages) {
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    /** Stores a message in the logged-in user's conversation without sending it. */
    public void saveMessage(EMMessage message) {
        synchronized (EMCloud.class) {
            String me = EMClient.getInstance().currentUser;
            if (me != null) {
                EMCloud.conversation(me, message).add(message);
            }
        }
    }

    void cmdReceived(List<EMMessage> messages) {
        List<EMMessage> list = Collections.unmodifiableList(messages);
        for (EMMessageListener listener : listeners) {
            listener.onCmdMessageReceived(list);
        }
    }
}
