package com.zalralor.aoe.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;
import com.zalralor.aoe.AoEApplication;
import com.zalralor.aoe.R;
import com.zalralor.aoe.db.GroupDao;
import com.zalralor.aoe.db.InviteMessgeDao;
import com.zalralor.aoe.domain.FriendInvite;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.domain.InviteMessage;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The session: the logged-in user (kept across restarts), the friends, the group cache, the
 * notification settings, and the listeners on the chat service for friend invitations, chat
 * messages (each raises a notification) and push messages.
 */
public class ChatHelper {

    private static final String PREF_NAME = "aoe_session";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final int NEW_MSG_NOTIFY_ID = 341;

    private static ChatHelper instance;

    private Context appContext;
    private UserInfo currentUser;
    private boolean userLoaded;
    /** Friends keyed by easemob id. Replaced whole, never changed in place. */
    private volatile Map<String, EaseUser> contactList = new HashMap<>();
    /** Cached groups keyed by easemob group id; loaded from the database on first use. */
    private Map<String, Group> groupMap;
    private ChatModel model;
    private Notifier notifier;
    private EMMessageListener messageListener;
    private GroupDao groupDao = new GroupDao();
    private Gson gson = new Gson();

    /** The shape of the friend and group list replies. */
    private static class FriendList {
        List<UserInfo> list;
    }

    private static class GroupList {
        List<Group> list;
    }

    private ChatHelper() {
    }

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    /**
     * Registers the listeners on the chat service and, for a user kept from an earlier run, loads
     * the friends and groups. A later call (a new application instance, as a test host makes)
     * starts the session over from that application's storage.
     */
    public void init(Context context) {
        synchronized (this) {
            appContext = context;
            userLoaded = false;
            contactList = new HashMap<>();
            groupMap = null;
            model = null;
        }
        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        }
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                saveInvitation(reason);
            }
        });
        messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    getNotifier().onNewMsg(message);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    showPush(message);
                }
            }
        };
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        if (getCurrentUser() != null) {
            asyncFetchContactsFromServer(null);
            asyncFetchGroupsFromServer(null);
        }
    }

    private Context context() {
        return appContext != null ? appContext : AoEApplication.applicationContext;
    }

    /**
     * The reason is the JSON of a FriendInvite; it is kept as a pending invitation.
     */
    private void saveInvitation(String reason) {
        FriendInvite invite = gson.fromJson(reason, FriendInvite.class);
        if (invite == null) {
            return;
        }
        InviteMessage message = new InviteMessage();
        message.setRequestId(invite.id);
        message.setFromId(invite.proposer);
        message.setFromName(invite.proposerName);
        message.setFromAvatar(invite.proposerAvatar);
        message.setReason(invite.remark);
        message.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
        message.setTime(System.currentTimeMillis());
        new InviteMessgeDao(context()).saveMessage(message);
    }

    /**
     * A push is a command message whose action is the cmd number and whose "message" attribute is
     * the PushMsgBody JSON.
     */
    private void showPush(EMMessage message) {
        if (!(message.getBody() instanceof EMCmdMessageBody)) {
            return;
        }
        int cmd;
        try {
            cmd = Integer.parseInt(((EMCmdMessageBody) message.getBody()).action());
        } catch (NumberFormatException e) {
            return;
        }
        String body = message.getStringAttribute("message", null);
        if (body != null) {
            NotificationUtil.getInstance(context()).showNotification(cmd, body);
        }
    }

    // ---- the current user ----

    public synchronized UserInfo getCurrentUser() {
        if (!userLoaded) {
            String json = prefs().getString(KEY_CURRENT_USER, null);
            currentUser = json == null ? null : gson.fromJson(json, UserInfo.class);
            userLoaded = true;
        }
        return currentUser;
    }

    /**
     * Keeps the user (null for nobody) across restarts. When another user comes in, the friends
     * and groups are loaded for that user.
     */
    public void setCurrentUser(UserInfo user) {
        UserInfo old;
        synchronized (this) {
            old = getCurrentUser();
            currentUser = user;
            if (user == null) {
                prefs().edit().remove(KEY_CURRENT_USER).apply();
            } else {
                prefs().edit().putString(KEY_CURRENT_USER, gson.toJson(user)).apply();
            }
        }
        if (user != null && (old == null || !TextUtils.equals(old.id, user.id))) {
            contactList = new HashMap<>();
            asyncFetchContactsFromServer(null);
            asyncFetchGroupsFromServer(null);
        }
    }

    /**
     * The logged-in user's id, or "-1" when nobody is logged in.
     */
    public String getCurrentUserId() {
        UserInfo user = getCurrentUser();
        return user == null ? "-1" : user.id;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore() && getCurrentUser() != null;
    }

    /**
     * Forgets the user, the friends and the groups at once, then logs out of the chat service.
     * The callback may be null.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        setCurrentUser(null);
        contactList = new HashMap<>();
        synchronized (this) {
            groupMap = null;
            groupDao.removeAllGroup();
        }
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // ---- friends ----

    public Map<String, EaseUser> getContactList() {
        return contactList;
    }

    /**
     * The friend with this server id, or null.
     */
    public EaseUser getUserById(String serverId) {
        for (EaseUser user : contactList.values()) {
            if (user.getServerId() != null && user.getServerId().equals(serverId)) {
                return user;
            }
        }
        return null;
    }

    public boolean isMyFriend(String easemobId) {
        return easemobId != null && contactList.containsKey(easemobId);
    }

    public boolean isMyFriendById(String serverId) {
        return getUserById(serverId) != null;
    }

    /**
     * Replaces the friends with the server's list and hands on their easemob ids. The callback may
     * be null.
     */
    public void asyncFetchContactsFromServer(final EMValueCallBack<List<String>> callback) {
        if (getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(-1, "not logged in");
            }
            return;
        }
        HttpRequestParams params = new HttpRequestParams(String.format(HttpContants.GET_FRIENDS_EXT, getCurrentUserId()));
        HttpHelper.get(params, new HttpCallback<FriendList>() {
            @Override
            public void onSuccess(FriendList result) {
                Map<String, EaseUser> contacts = new HashMap<>();
                List<String> ids = new ArrayList<>();
                if (result.list != null) {
                    for (UserInfo info : result.list) {
                        if (info.easemobId == null) {
                            continue;
                        }
                        EaseUser user = info.toEaseUser();
                        user.setInitialLetter(getInitialLetter(user.getShowName()));
                        contacts.put(user.getUsername(), user);
                        ids.add(user.getUsername());
                    }
                }
                contactList = contacts;
                if (callback != null) {
                    callback.onSuccess(ids);
                }
            }

            @Override
            public void onBackError(String msg) {
                if (callback != null) {
                    callback.onError(-1, msg);
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                if (callback != null) {
                    callback.onError(-1, ex.getMessage());
                }
            }
        });
    }

    /**
     * The first letter A-Z of the name, upper-cased, or "#".
     */
    public static String getInitialLetter(String name) {
        if (!TextUtils.isEmpty(name)) {
            char c = Character.toUpperCase(name.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    // ---- groups ----

    /**
     * Replaces the group cache with the server's list of the user's groups and their members. The
     * callback may be null.
     */
    public void asyncFetchGroupsFromServer(final EMCallBack callback) {
        if (getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(-1, "not logged in");
            }
            return;
        }
        HttpRequestParams params = new HttpRequestParams(String.format(HttpContants.GROUP_LIST, getCurrentUserId()));
        HttpHelper.get(params, new HttpCallback<GroupList>() {
            @Override
            public void onSuccess(GroupList result) {
                List<Group> groups = result.list != null ? result.list : new ArrayList<Group>();
                synchronized (ChatHelper.this) {
                    groupDao.removeAllGroup();
                    groupDao.saveGroupList(groups);
                    groupMap = groupDao.getGroupList();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onBackError(String msg) {
                if (callback != null) {
                    callback.onError(-1, msg);
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                super.onHttpError(ex, isOnCallback);
                if (callback != null) {
                    callback.onError(-1, ex.getMessage());
                }
            }
        });
    }

    /**
     * The cached groups keyed by easemob group id.
     */
    public synchronized Map<String, Group> getGroupList() {
        if (groupMap == null) {
            groupMap = groupDao.getGroupList();
        }
        return groupMap;
    }

    public Group getGroupByEaseId(String easeGroupId) {
        return getGroupList().get(easeGroupId);
    }

    /**
     * The cached members of the group with this server id; never null.
     */
    public List<GroupMember> getGroupMemberList(String groupId) {
        return groupDao.getGroupMemberList(groupId);
    }

    public synchronized void updateGroup(Group group) {
        groupDao.updateGroup(group);
        getGroupList().put(group.easemobGroupId, group);
    }

    // ---- settings and notifications ----

    public synchronized ChatModel getModel() {
        if (model == null) {
            model = new ChatModel(context());
        }
        return model;
    }

    public synchronized Notifier getNotifier() {
        if (notifier == null) {
            notifier = new Notifier();
        }
        return notifier;
    }

    /**
     * Posts a notification for a new chat message while message notifications are on.
     */
    public class Notifier {

        public void onNewMsg(EMMessage message) {
            ChatModel settings = getModel();
            if (!settings.getSettingMsgNotification()) {
                return;
            }
            Context context = context();
            String text = message.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.ic_app_notification);
            builder.setAutoCancel(true);
            if (intent != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, NEW_MSG_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            Notification notification = builder.build();
            if (settings.getSettingMsgSound()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (settings.getSettingMsgVibrate()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NEW_MSG_NOTIFY_ID, notification);
        }
    }
}
