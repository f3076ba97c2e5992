/*
 * A named label owned by one user, holding its members.
 */
package com.zalralor.aoe.domain;

import java.io.Serializable;
import java.util.List;

public class Label implements Serializable {

    public String id;
    public String name;
    public String owner;
    public List<LabelMember> memebers;

    /**
     * For names A and B the loop builds "A、B、", then the last character is removed, giving "A、B".
     * An empty list gives an empty string. memebers must be non-null.
     */
    public String getMeberStr() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < memebers.size(); i++) {
            sb.append(memebers.get(i).memeberName).append("、");
        }
        // drop the trailing separator, if any
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
