package com.zalralor.aoe.domain;

import java.io.Serializable;

/**
 * A member of a Label. Two members are equal when their memberId is equal, so lists of members can
 * be added and removed by id.
 */
public class LabelMember implements Serializable {

    public String memberId;
    public String memeberName;
    public String avatar;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemeberName() {
        return memeberName;
    }

    public void setMemeberName(String memeberName) {
        this.memeberName = memeberName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LabelMember)) return false;
        String otherId = ((LabelMember) o).memberId;
        return memberId == null ? otherId == null : memberId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return memberId == null ? 0 : memberId.hashCode();
    }
}
