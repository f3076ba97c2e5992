package com.zalralor.aoe.domain;

import java.util.List;

/**
 * A page of the mixed main-page feed: the reply's "list".
 */
public class MixList {
    private List<MixItem> list;

    public List<MixItem> getList() {
        return list;
    }

    public void setList(List<MixItem> list) {
        this.list = list;
    }
}
