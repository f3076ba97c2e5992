// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat service's cloud and the server-side REST API that the backend uses: accounts, every
 * user's conversations, groups and their members, the groups each user blocked, and what waits
 * for users who are not logged in. Process-wide and in memory; the class lock guards it, and
 * listeners are called after it is released, on the caller's thread.
 */
public class EMCloud {

    static final Map<String, String> accounts = new HashMap<>();
    private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    /** Group id to members, owner first. */
    private static final Map<String, Set<String>> groups = new HashMap<>();
    private static final Map<String, Set<String>> blockedGroups = new HashMap<>();
    private static final Map<String, List<String[]>> pendingInvitations = new HashMap<>();
    private static final Map<String, List<EMMessage>> pendingCmdMessages = new HashMap<>();
    private static final Map<String, List<EMMessage>> pendingMessages = new HashMap<>();
    private static long lastGroupId = System.currentTimeMillis();

    public static synchronized void register(String username, String password) {
        accounts.put(username, password);
    }

    public static void sendInvitation(String from, String to, String reason) {
        synchronized (EMCloud.class) {
            if (!to.equals(EMClient.getInstance().currentUser)) {
                listOf(pendingInvitations, to).add(new String[]{from, reason});
                return;
            }
        }
        EMClient.getInstance().contactManager().invited(from, reason);
    }

    public static void sendCmdMessage(String from, String to, String action, String message) {
        EMMessage cmd = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        cmd.setFrom(from);
        cmd.setTo(to);
        cmd.addBody(new EMCmdMessageBody(action));
        cmd.setAttribute("message", message);
        cmd.setStatus(EMMessage.Status.SUCCESS);
        synchronized (EMCloud.class) {
            if (!to.equals(EMClient.getInstance().currentUser)) {
                listOf(pendingCmdMessages, to).add(cmd);
                return;
            }
        }
        EMClient.getInstance().chatManager().cmdReceived(Collections.singletonList(cmd));
    }

    public static synchronized String createGroup(String owner, List<String> members) {
        String groupId = String.valueOf(++lastGroupId);
        Set<String> all = new LinkedHashSet<>();
        all.add(owner);
        all.addAll(members);
        groups.put(groupId, all);
        return groupId;
    }

    public static synchronized void addGroupMembers(String groupId, List<String> usernames) {
        group(groupId).addAll(usernames);
    }

    public static synchronized void removeGroupMember(String groupId, String username) {
        group(groupId).remove(username);
    }

    public static synchronized void destroyGroup(String groupId) {
        groups.remove(groupId);
    }

    /** Clears the whole cloud and logs the client out; listeners stay registered. */
    public static synchronized void reset() {
        accounts.clear();
        conversations.clear();
        groups.clear();
        blockedGroups.clear();
        pendingInvitations.clear();
        pendingCmdMessages.clear();
        pendingMessages.clear();
        EMClient.getInstance().currentUser = null;
    }

    private static Set<String> group(String groupId) {
        Set<String> members = groups.get(groupId);
        if (members == null) {
            throw new IllegalArgumentException("no such group: " + groupId);
        }
        return members;
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String user) {
        List<T> list = map.get(user);
        if (list == null) {
            list = new ArrayList<>();
            map.put(user, list);
        }
        return list;
    }

    // The methods below are called with the class lock held.

    static List<String[]> takeInvitations(String user) {
        List<String[]> list = pendingInvitations.remove(user);
        return list != null ? list : Collections.<String[]>emptyList();
    }

    static List<EMMessage> takeCmdMessages(String user) {
        List<EMMessage> list = pendingCmdMessages.remove(user);
        return list != null ? list : Collections.<EMMessage>emptyList();
    }

    /** The messages that reached the user while logged out, handed on at the next login. */
    static List<EMMessage> takeMessages(String user) {
        List<EMMessage> list = pendingMessages.remove(user);
        return list != null ? list : Collections.<EMMessage>emptyList();
    }

    static Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(user, map);
        }
        return map;
    }

    static EMConversation conversation(String user, EMMessage message) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(message.conversationId());
        if (conversation == null) {
            conversation = new EMConversation(message.conversationId(),
                    message.getChatType() == EMMessage.ChatType.GroupChat
                            ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
            map.put(message.conversationId(), conversation);
        }
        return conversation;
    }

    /**
     * Puts a copy of a sent message in each receiver's conversation: the peer, or every group
     * member but the sender and those who blocked the group; a logged-out receiver's copy also
     * waits for its next login. Returns the copies that reached the logged-in user, or null when
     * the peer or group is unknown or the sender is no member.
     */
    static List<EMMessage> route(EMMessage message, String sender) {
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        Collection<String> receivers;
        if (group) {
            receivers = groups.get(message.getTo());
            if (receivers == null || !receivers.contains(sender)) {
                return null;
            }
        } else {
            if (!accounts.containsKey(message.getTo())) {
                return null;
            }
            receivers = Collections.singletonList(message.getTo());
        }
        List<EMMessage> received = new ArrayList<>();
        for (String receiver : receivers) {
            if (receiver.equals(sender) || group && isBlocked(receiver, message.getTo())) {
                continue;
            }
            EMMessage copy = message.copyReceived();
            conversation(receiver, copy).add(copy);
            if (receiver.equals(EMClient.getInstance().currentUser)) {
                received.add(copy);
            } else {
                listOf(pendingMessages, receiver).add(copy);
            }
        }
        return received;
    }

    static boolean groupExists(String groupId) {
        return groups.containsKey(groupId);
    }

    static boolean isBlocked(String user, String groupId) {
        Set<String> blocked = blockedGroups.get(user);
        return blocked != null && blocked.contains(groupId);
    }

    static void setBlocked(String user, String groupId, boolean blocked) {
        Set<String> set = blockedGroups.get(user);
        if (set == null) {
            set = new HashSet<>();
            blockedGroups.put(user, set);
        }
        if (blocked) {
            set.add(groupId);
        } else {
            set.remove(groupId);
        }
    }

    static List<String> blockedGroupsOf(String user) {
        Set<String> set = blockedGroups.get(user);
        return set != null ? new ArrayList<>(set) : new ArrayList<String>();
    }
}
