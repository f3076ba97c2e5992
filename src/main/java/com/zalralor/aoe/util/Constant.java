/*
 * Gathers the app's shared string keys for chat rows, robot message attributes, account-state
 * markers and broadcast action names. It extends the EaseUI constants, so callers reach both sets
 * through one class.
 */
package com.zalralor.aoe.util;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{

    public static final String CHAT_ROBOT = "item_robots";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String ACCOUNT_REMOVED = "account_removed";//被删除
    public static final String ACCOUNT_CONFLICT = "conflict";//账户冲突
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";//账户被禁止
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

}
