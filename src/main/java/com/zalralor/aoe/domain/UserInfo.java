/*
 * The full profile of a user or artist, Serializable, with a converter to the chat library's user
 * type.
 */
package com.zalralor.aoe.domain;

import com.hyphenate.easeui.domain.EaseUser;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String id;
    public String mobile;
    public String easemobId;
    public String easemobPassword;
    public int integral;
    public String nickName;
    public String fullName;
    public String avatar;
    public int authenStatu;
    public String signature;
    public String mental;
    public int isAuth;
    public String indentityImg;
    public String sex;
    public String birthDay;
    public String indentityNum;
    public String province;
    public String city;
    public String address;
    /**是否关注当前艺术家  1未关注 其他关注*/
    public String isFocus;
    public String categorys;
    public String srvContents;
    public int isVip;
//    1 普通用户
//    2 初级艺术家
//    3 高级艺术家
//    4 名家

    public EaseUser toEaseUser() {
        EaseUser user = new EaseUser(easemobId);
        user.setNickName(nickName);
        user.setAvatar(avatar);
        user.setServerId(id);

        return user;
    }

}
