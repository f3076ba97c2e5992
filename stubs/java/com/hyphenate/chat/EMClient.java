// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.List;

/** The client of one app process: one logged-in user at a time, its state in EMCloud. */
public class EMClient {

    private static final int USER_AUTHENTICATION_FAILED = 202;
    private static final int USER_NOT_FOUND = 204;

    private static final EMClient instance = new EMClient();

    /** Guarded by the EMCloud class lock. */
    String currentUser;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMPushManager pushManager = new EMPushManager();

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Does nothing in this stub, while the SDK's setDebugMode switches its debug logging.
     */
    public void setDebugMode(boolean debugMode) {
    }

    /** Checks the password registered in EMCloud; after onSuccess hands on what waited for the user. */
    public void login(String username, String password, EMCallBack callback) {
        // Runs on the caller's thread and calls back before returning, while the SDK logs in
        // asynchronously.
        int error = 0;
        List<String[]> invitations = null;
        List<EMMessage> cmdMessages = null;
        List<EMMessage> messages = null;
        synchronized (EMCloud.class) {
            String registered = EMCloud.accounts.get(username);
            if (registered == null) {
                error = USER_NOT_FOUND;
            } else if (!registered.equals(password)) {
                error = USER_AUTHENTICATION_FAILED;
            } else {
                currentUser = username;
                invitations = EMCloud.takeInvitations(username);
                cmdMessages = EMCloud.takeCmdMessages(username);
                messages = EMCloud.takeMessages(username);
            }
        }
        if (error != 0) {
            callback.onError(error, error == USER_NOT_FOUND ? "user not found" : "invalid password");
            return;
        }
        callback.onSuccess();
        for (String[] invitation : invitations) {
            contactManager.invited(invitation[0], invitation[1]);
        }
        if (!cmdMessages.isEmpty()) {
            chatManager.cmdReceived(cmdMessages);
        }
        if (!messages.isEmpty()) {
            chatManager.received(messages);
        }
    }

    /**
     * unbindToken is ignored here, while the SDK's logout with it true also unbinds the device's
     * push token.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (EMCloud.class) {
            currentUser = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return getCurrentUser() != null;
    }

    public String getCurrentUser() {
        synchronized (EMCloud.class) {
            return currentUser;
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }
}
