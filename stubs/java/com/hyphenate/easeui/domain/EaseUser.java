// Stand-in for the chat UI kit, which cannot run here (it is built on the chat SDK, which needs its native library and the maker's chat cloud).
package com.hyphenate.easeui.domain;

import android.text.TextUtils;

/** A chat contact, keyed by its chat username. */
public class EaseUser {

    private final String username;
    private String nickName;
    private String avatar;
    private String serverId;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /** The nick name, else the username. */
    public String getShowName() {
        return TextUtils.isEmpty(nickName) ? username : nickName;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
