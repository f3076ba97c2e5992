/*
 * Plain holder for one user in a fan or follow list, with String fields and bean accessors only.
 */
package com.zalralor.aoe.domain;

/**
 * A fan or a followed artist. isFocus "0" means the current user follows this artist.
 */
public class FansBean {
    private String id;
    private String nickName;
    private String avatar;
    /**
     * This is text, not a boolean: compare it with "0" using equals. It is null until it is set.
     */
    private String isFocus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
    }
}
