/*
 * Thin wrapper around the shared AoEDBManager for the friend invitation table: each method
 * forwards to its singleton. The constructor initialises that manager with a Context first, so
 * build a Dao before calling anything. ChatHelper builds one for each incoming invitation and
 * saves it as BEINVITEED.
 */
package com.zalralor.aoe.db;

import android.content.ContentValues;
import android.content.Context;

import com.zalralor.aoe.domain.InviteMessage;

import java.util.List;

/**
 * 好友申请消息表的dao. The status column holds InviteMesageStatus ordinals.
 */
public class InviteMessgeDao {

    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_REQUEST_ID = "requestid";
    public static final String COLUMN_NAME_FROM_ID = "fromid";
    public static final String COLUMN_NAME_FROM_NAME = "fromname";
    public static final String COLUMN_NAME_FROM_AVATAR = "fromavatar";
    public static final String COLUMN_NAME_REASON = "reason";
    /**
     * Ordinal example: a pending BEINVITEED invitation stores 0 and an accepted BEAGREED one
     * stores 1.
     */
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_TIME = "time";

    public InviteMessgeDao(Context context) {
        AoEDBManager.init(context);
    }

    /**
     * Saves the message, replacing an earlier one from the same user, and sets its new id.
     */
    public void saveMessage(InviteMessage message) {
        AoEDBManager.getInstance().saveMessage(message);
    }

    /**
     * values is keyed by the COLUMN_NAME_ constants above; msgId is the local row id from
     * InviteMessage.getId.
     */
    public void updateMessage(int msgId, ContentValues values) {
        AoEDBManager.getInstance().updateMessage(msgId, values);
    }

    /**
     * All messages, newest first.
     */
    public List<InviteMessage> getMessagesList() {
        return AoEDBManager.getInstance().getMessagesList();
    }

    public void deleteMessage(String fromId) {
        AoEDBManager.getInstance().deleteMessage(fromId);
    }
}
