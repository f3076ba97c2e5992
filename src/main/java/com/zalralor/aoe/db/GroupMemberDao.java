/*
 * Holds only public constants that name the group members table and its six columns; it declares
 * no methods or state.
 */
package com.zalralor.aoe.db;

/**
 * 群成员表的表名与列名
 */
public class GroupMemberDao {

    public static final String TABLE_NAME = "groupmembers";
    public static final String COLUMN_MEMBER_ID = "id";
    public static final String COLUMN_MEMBER_EASEMOBID = "easemobId";
    public static final String COLUMN_MEMBER_NICKNAME = "nickName";
    public static final String COLUMN_MEMBER_AVATAR = "avatar";
    public static final String COLUMN_MEMBER_REMARKNAME = "remarkName";
    public static final String COLUMN_MEMBER_GROUP_ID = "groupid";

}
