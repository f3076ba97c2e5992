/*
 * One friend request: its id, the proposer with display data, the acceptor and a remark.
 */
package com.zalralor.aoe.domain;

public class FriendInvite {
    public String id;
    public String proposer;
    public String proposerAvatar;
    public String proposerName;
    public String acceptor;

    public String remark;

}
