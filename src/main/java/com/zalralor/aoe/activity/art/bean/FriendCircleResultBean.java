package com.zalralor.aoe.activity.art.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of circle posts: the reply's "page" object with its "list".
 */
public class FriendCircleResultBean implements Serializable {
    public List<FriendCircleBean> list;

    public List<FriendCircleBean> getList() {
        return list;
    }

    public void setList(List<FriendCircleBean> list) {
        this.list = list;
    }
}
