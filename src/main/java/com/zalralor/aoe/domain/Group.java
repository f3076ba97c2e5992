/*
 * A chat group with its id, owner, name, pub flag, easemobGroupId and member list.
 */
package com.zalralor.aoe.domain;

import java.util.List;

public class Group {
    public String id;
    public String ownerId;
    public String name;
    public String pub;
    public String easemobGroupId;
    public List<GroupMember> memberList;
}
