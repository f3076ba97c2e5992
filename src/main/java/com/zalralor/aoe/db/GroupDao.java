/*
 * Exposes the groups table name and column names, plus a thin API to save, clear, read and update
 * cached groups and to read one group's members. Every method forwards to the AoEDBManager
 * singleton and adds no logic of its own.
 */
package com.zalralor.aoe.db;

import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.domain.GroupMember;

import java.util.List;
import java.util.Map;

/**
 * 群组表的dao
 */
public class GroupDao {

    /**
     * Public constants so other database code can refer to the groups table and its columns by
     * name.
     */
    public static final String TABLE_NAME = "groups";
    public static final String COLUMN_GROUP_ID = "id";
    public static final String COLUMN_GROUP_EASEMOBGROUPID = "easemobgroupid";
    public static final String COLUMN_GROUP_NAME = "name";
    public static final String COLUMN_GROUP_PUB = "pub";
    public static final String COLUMN_GROUP_OWNERID = "ownerid";


    /**
     * 保存群组列表到数据库
     */
    public void saveGroupList(final List<Group> grouplist) {
        AoEDBManager.getInstance().saveGroupList(grouplist);
    }

    /**
     * 删除所有群组
     */
    public void removeAllGroup() {
        AoEDBManager.getInstance().removeAllGroup();
    }

    /**
     * 从本地缓存获取群组列表
     */
    public Map<String, Group> getGroupList() {
        return AoEDBManager.getInstance().getGroupList();
    }


    /**
     * 从本地缓存获取群成员列表
     */
    public List<GroupMember> getGroupMemberList(String groupId) {
        return AoEDBManager.getInstance().getGroupMemberList(groupId);
    }

    /**
     * As with the other methods, no checks are made here; null or unknown groups are handled
     * however AoEDBManager handles them.
     */
    public void updateGroup(Group group) {
        AoEDBManager.getInstance().updateGroup(group);
    }

}
