/*
 * A user's identity and names: id, avatar, easemobId, nickName and remarkName.
 */
package com.zalralor.aoe.domain;

public class SyncUserInfo {
    public String id;
    public String avatar;
    public String easemobId;
    public String nickName;
    public String remarkName;
}
