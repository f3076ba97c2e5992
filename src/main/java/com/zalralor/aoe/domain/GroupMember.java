/*
 * A group member's identity and names, plus one rule for which name to display.
 */
package com.zalralor.aoe.domain;

import android.text.TextUtils;

import com.zalralor.aoe.util.PreferenceManager;

import java.io.Serializable;

public class GroupMember implements Serializable {
    public String id;
    public String avatar;
    public String easemobId;
    public String nickName;
    public String groupId;
    public String remarkName;

    /**
     * Reads the global preference on every call, so a change shows at once. With it on, remarkName
     * wins unless null or empty: remark "" and nick "Li" gives "Li". With it off, nickName is
     * returned even when a remark exists.
     */
    public String getShowName() {
        boolean showGroupNickName = PreferenceManager.getInstance().isShowGroupNickName();
        if(showGroupNickName) {
            return TextUtils.isEmpty(remarkName) ? nickName : remarkName;
        }else {
            return nickName;
        }
    }
}
