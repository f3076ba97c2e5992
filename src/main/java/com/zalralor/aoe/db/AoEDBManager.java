/*
 * A SQLite helper holding three tables, all created in onCreate: groups, group members linked to a
 * group by its server id, and friend invitations. One static instance is kept. It is closed and
 * replaced whenever the application context or the current chat user changes, so callers should go
 * through getInstance each time. Every data method is synchronized on that instance. Members are
 * written only through saveGroupList and read back one group at a time. A new invitation replaces
 * earlier ones from the same sender.
 */
package com.zalralor.aoe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalralor.aoe.AoEApplication;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.domain.InviteMessage;
import com.zalralor.aoe.util.ChatHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local database: the group cache (groups and their members) and the friend
 * invitations, one database for each user.
 */
public class AoEDBManager extends SQLiteOpenHelper {

    /**
     * The constructor prefixes this with the user id, so user u1 gets the file u1_aoe.db.
     */
    private static final String DATABASE_NAME = "aoe.db";
    /**
     * onUpgrade does nothing, so raising this number leaves the existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by all callers; open replaces it when the application or the user changes.
     */
    private static AoEDBManager instance;
    private final Context appContext;
    private final String userId;

    private AoEDBManager(Context appContext, String userId) {
        super(appContext, userId + "_" + DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
        this.userId = userId;
    }

    /**
     * Opens, or reopens, the database for the current user and discards the result.
     */
    static void init(Context context) {
        open(context, ChatHelper.getInstance().getCurrentUserId());
    }

    public static AoEDBManager getInstance() {
        // Looks the user up on every call, so after a user switch the next call returns a new
        // helper.
        return open(AoEApplication.applicationContext, ChatHelper.getInstance().getCurrentUserId());
    }

    /**
     * The database of this application and of the logged-in user: like the chat service's local
     * store, each user's invitations and groups are kept apart. A new application instance (as a
     * test host makes) gets its own.
     */
    private static synchronized AoEDBManager open(Context context, String userId) {
        Context app = context.getApplicationContext();
        // The application context is compared by reference; the user id is compared by value.
        if (instance == null || instance.appContext != app || !instance.userId.equals(userId)) {
            if (instance != null) {
                // The old helper is closed before it is replaced, which releases its open
                // database.
                instance.close();
            }
            instance = new AoEDBManager(app, userId);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the user's database file is first created.
        db.execSQL("CREATE TABLE " + GroupDao.TABLE_NAME + " ("
                + GroupDao.COLUMN_GROUP_ID + " TEXT PRIMARY KEY, "
                + GroupDao.COLUMN_GROUP_EASEMOBGROUPID + " TEXT, "
                + GroupDao.COLUMN_GROUP_NAME + " TEXT, "
                + GroupDao.COLUMN_GROUP_PUB + " TEXT, "
                + GroupDao.COLUMN_GROUP_OWNERID + " TEXT)");
        // This table has no primary key. saveGroupList deletes a group's rows before inserting new
        // ones, so members are not duplicated within a group.
        db.execSQL("CREATE TABLE " + GroupMemberDao.TABLE_NAME + " ("
                + GroupMemberDao.COLUMN_MEMBER_ID + " TEXT, "
                + GroupMemberDao.COLUMN_MEMBER_EASEMOBID + " TEXT, "
                + GroupMemberDao.COLUMN_MEMBER_NICKNAME + " TEXT, "
                + GroupMemberDao.COLUMN_MEMBER_AVATAR + " TEXT, "
                + GroupMemberDao.COLUMN_MEMBER_REMARKNAME + " TEXT, "
                + GroupMemberDao.COLUMN_MEMBER_GROUP_ID + " TEXT)");
        db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
                + InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + InviteMessgeDao.COLUMN_NAME_REQUEST_ID + " TEXT, "
                + InviteMessgeDao.COLUMN_NAME_FROM_ID + " TEXT, "
                + InviteMessgeDao.COLUMN_NAME_FROM_NAME + " TEXT, "
                + InviteMessgeDao.COLUMN_NAME_FROM_AVATAR + " TEXT, "
                + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
                + InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
                + InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds or replaces the groups and, where a group carries its memberList, replaces its members.
     */
    public synchronized void saveGroupList(List<Group> groupList) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole list. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back every group written so far.
        db.beginTransaction();
        try {
            for (Group group : groupList) {
                // replace removes any row with the same group id and inserts the new one.
                db.replace(GroupDao.TABLE_NAME, null, groupValues(group));
                // A null memberList leaves the cached members alone, while an empty one clears
                // them.
                if (group.memberList != null) {
                    db.delete(GroupMemberDao.TABLE_NAME, GroupMemberDao.COLUMN_MEMBER_GROUP_ID + " = ?", new String[]{group.id});
                    for (GroupMember member : group.memberList) {
                        ContentValues values = new ContentValues();
                        values.put(GroupMemberDao.COLUMN_MEMBER_ID, member.id);
                        values.put(GroupMemberDao.COLUMN_MEMBER_EASEMOBID, member.easemobId);
                        values.put(GroupMemberDao.COLUMN_MEMBER_NICKNAME, member.nickName);
                        values.put(GroupMemberDao.COLUMN_MEMBER_AVATAR, member.avatar);
                        values.put(GroupMemberDao.COLUMN_MEMBER_REMARKNAME, member.remarkName);
                        values.put(GroupMemberDao.COLUMN_MEMBER_GROUP_ID, group.id);
                        db.insert(GroupMemberDao.TABLE_NAME, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void removeAllGroup() {
        SQLiteDatabase db = getWritableDatabase();
        // Two separate deletes, not in a transaction, so each takes effect on its own.
        db.delete(GroupDao.TABLE_NAME, null, null);
        db.delete(GroupMemberDao.TABLE_NAME, null, null);
    }

    /**
     * The cached groups keyed by easemob group id, without their members.
     */
    public synchronized Map<String, Group> getGroupList() {
        Map<String, Group> groups = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().query(GroupDao.TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Group group = new Group();
                group.id = string(cursor, GroupDao.COLUMN_GROUP_ID);
                group.easemobGroupId = string(cursor, GroupDao.COLUMN_GROUP_EASEMOBGROUPID);
                group.name = string(cursor, GroupDao.COLUMN_GROUP_NAME);
                group.pub = string(cursor, GroupDao.COLUMN_GROUP_PUB);
                group.ownerId = string(cursor, GroupDao.COLUMN_GROUP_OWNERID);
                // Keyed by easemob id, so if two rows share one, only the last read is kept.
                // LinkedHashMap keeps the query's order.
                groups.put(group.easemobGroupId, group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    /**
     * The cached members of the group with this server id; empty if there are none.
     */
    public synchronized List<GroupMember> getGroupMemberList(String groupId) {
        List<GroupMember> members = new ArrayList<>();
        // Matches on the group's server id column, not the easemob id.
        Cursor cursor = getReadableDatabase().query(GroupMemberDao.TABLE_NAME, null,
                GroupMemberDao.COLUMN_MEMBER_GROUP_ID + " = ?", new String[]{groupId}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                GroupMember member = new GroupMember();
                member.id = string(cursor, GroupMemberDao.COLUMN_MEMBER_ID);
                member.easemobId = string(cursor, GroupMemberDao.COLUMN_MEMBER_EASEMOBID);
                member.nickName = string(cursor, GroupMemberDao.COLUMN_MEMBER_NICKNAME);
                member.avatar = string(cursor, GroupMemberDao.COLUMN_MEMBER_AVATAR);
                member.remarkName = string(cursor, GroupMemberDao.COLUMN_MEMBER_REMARKNAME);
                member.groupId = string(cursor, GroupMemberDao.COLUMN_MEMBER_GROUP_ID);
                members.add(member);
            }
        } finally {
            cursor.close();
        }
        return members;
    }

    /**
     * Updates the group's own row (name, notice, owner); its members stay.
     */
    public synchronized void updateGroup(Group group) {
        // update leaves the member table alone, and a group with no row yet is not inserted.
        getWritableDatabase().update(GroupDao.TABLE_NAME, groupValues(group),
                GroupDao.COLUMN_GROUP_ID + " = ?", new String[]{group.id});
    }

    public synchronized void saveMessage(InviteMessage message) {
        SQLiteDatabase db = getWritableDatabase();
        if (message.getFromId() != null) {
            // Earlier invitations from this sender are deleted first, so each sender keeps one
            // row. With a null sender nothing is deleted.
            db.delete(InviteMessgeDao.TABLE_NAME, InviteMessgeDao.COLUMN_NAME_FROM_ID + " = ?", new String[]{message.getFromId()});
        }
        ContentValues values = new ContentValues();
        values.put(InviteMessgeDao.COLUMN_NAME_REQUEST_ID, message.getRequestId());
        values.put(InviteMessgeDao.COLUMN_NAME_FROM_ID, message.getFromId());
        values.put(InviteMessgeDao.COLUMN_NAME_FROM_NAME, message.getFromName());
        values.put(InviteMessgeDao.COLUMN_NAME_FROM_AVATAR, message.getFromAvatar());
        values.put(InviteMessgeDao.COLUMN_NAME_REASON, message.getReason());
        // Stored as the enum ordinal, so reordering InviteMesageStatus changes the meaning of rows
        // already saved.
        values.put(InviteMessgeDao.COLUMN_NAME_STATUS, message.getStatus().ordinal());
        values.put(InviteMessgeDao.COLUMN_NAME_TIME, message.getTime());
        // insert returns the new row id, or -1 if it fails, and that value becomes the message's
        // id.
        message.setId((int) db.insert(InviteMessgeDao.TABLE_NAME, null, values));
    }

    public synchronized void updateMessage(int msgId, ContentValues values) {
        // values maps column names to new values; the row is matched by its autoincrement id.
        getWritableDatabase().update(InviteMessgeDao.TABLE_NAME, values,
                InviteMessgeDao.COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(msgId)});
    }

    public synchronized List<InviteMessage> getMessagesList() {
        List<InviteMessage> messages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(InviteMessgeDao.TABLE_NAME, null, null, null, null, null,
                InviteMessgeDao.COLUMN_NAME_TIME + " DESC");
        try {
            // Fetched once before the loop. The stored ordinal indexes this array, mirroring
            // saveMessage.
            InviteMessage.InviteMesageStatus[] statuses = InviteMessage.InviteMesageStatus.values();
            while (cursor.moveToNext()) {
                InviteMessage message = new InviteMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ID)));
                message.setRequestId(string(cursor, InviteMessgeDao.COLUMN_NAME_REQUEST_ID));
                message.setFromId(string(cursor, InviteMessgeDao.COLUMN_NAME_FROM_ID));
                message.setFromName(string(cursor, InviteMessgeDao.COLUMN_NAME_FROM_NAME));
                message.setFromAvatar(string(cursor, InviteMessgeDao.COLUMN_NAME_FROM_AVATAR));
                message.setReason(string(cursor, InviteMessgeDao.COLUMN_NAME_REASON));
                message.setStatus(statuses[cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_STATUS))]);
                message.setTime(cursor.getLong(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_TIME)));
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    public synchronized void deleteMessage(String fromId) {
        // Removes every invitation from this sender.
        getWritableDatabase().delete(InviteMessgeDao.TABLE_NAME, InviteMessgeDao.COLUMN_NAME_FROM_ID + " = ?", new String[]{fromId});
    }

    private static ContentValues groupValues(Group group) {
        ContentValues values = new ContentValues();
        values.put(GroupDao.COLUMN_GROUP_ID, group.id);
        values.put(GroupDao.COLUMN_GROUP_EASEMOBGROUPID, group.easemobGroupId);
        values.put(GroupDao.COLUMN_GROUP_NAME, group.name);
        values.put(GroupDao.COLUMN_GROUP_PUB, group.pub);
        values.put(GroupDao.COLUMN_GROUP_OWNERID, group.ownerId);
        return values;
    }

    private static String string(Cursor cursor, String column) {
        // getColumnIndex looks the column up by name on each call.
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
