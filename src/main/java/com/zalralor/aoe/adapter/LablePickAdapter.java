package com.zalralor.aoe.adapter;

import android.content.Context;

import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.domain.LabelMember;
import com.zalralor.aoe.domain.PickUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts with check boxes for a label: the label's members start ticked and can be unticked.
 * getAddList and getRemoveList give the changes against the label's members.
 */
public class LablePickAdapter extends PickContactAdapter {

    private boolean[] isMemberArray;

    /**
     * members may be null for a new label.
     */
    public LablePickAdapter(Context context, int resource, List<PickUser> users, List<LabelMember> members) {
        super(context, resource, users, new ArrayList<GroupMember>());
        isMemberArray = new boolean[users.size()];
        for (int i = 0; i < users.size(); i++) {
            if (members != null) {
                for (LabelMember member : members) {
                    if (member.memberId != null && member.memberId.equals(users.get(i).id)) {
                        isMemberArray[i] = true;
                        break;
                    }
                }
            }
            isCheckedArray[i] = isMemberArray[i];
        }
    }

    /** ticked users who were not members */
    public ArrayList<PickUser> getAddList() {
        ArrayList<PickUser> list = new ArrayList<>();
        for (int i = 0; i < isCheckedArray.length; i++) {
            if (isCheckedArray[i] && !isMemberArray[i]) {
                list.add(getItem(i));
            }
        }
        return list;
    }

    /** members who were unticked */
    public ArrayList<PickUser> getRemoveList() {
        ArrayList<PickUser> list = new ArrayList<>();
        for (int i = 0; i < isCheckedArray.length; i++) {
            if (!isCheckedArray[i] && isMemberArray[i]) {
                list.add(getItem(i));
            }
        }
        return list;
    }
}
