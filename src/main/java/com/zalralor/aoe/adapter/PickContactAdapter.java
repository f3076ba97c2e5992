/*
 * Wraps a list of PickUser that must already be sorted by initial. The constructor sizes the tick
 * array and records where each initial letter starts, which backs the SectionIndexer methods.
 * getView shows a letter header only on the first row of its letter and binds the check box to
 * isCheckedArray. Users found in existMembers are the exception: their box is locked on.
 */
package com.zalralor.aoe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.domain.PickUser;
import com.zalralor.aoe.util.EasyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts with check boxes, sorted by initial letter, with a letter header over each group.
 * isCheckedArray[i] is the tick of item i. Users who are already members of the group are shown
 * ticked and can't be unticked. Rows use the layout given, with the ids header, avatar, name and
 * checkbox.
 */
public class PickContactAdapter extends ArrayAdapter<PickUser> implements SectionIndexer {

    /**
     * Public and read by LablePickAdapter; one entry per user, all false at first.
     */
    public boolean[] isCheckedArray;
    /**
     * Searched by server id in isExistUser for every row shown; it must not be null.
     */
    private List<GroupMember> existMembers;
    private int res;
    private List<String> sections = new ArrayList<>();
    private List<Integer> sectionPositions = new ArrayList<>();

    public PickContactAdapter(Context context, int resource, List<PickUser> users, List<GroupMember> existMembers) {
        super(context, resource, users);
        this.res = resource;
        this.existMembers = existMembers;
        isCheckedArray = new boolean[users.size()];
        for (int i = 0; i < users.size(); i++) {
            String letter = users.get(i).initialLetter;
            // Only a change of letter starts a section, so users must be grouped by letter. For
            // example, initials A, A, B, # give sections [A, B, #] starting at positions [0, 2,
            // 3].
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    /**
     * Whether the user with this server id is already a member of the group.
     */
    public boolean isExistUser(String serverId) {
        for (GroupMember member : existMembers) {
            // A linear scan, run once for each row bound.
            if (member.id != null && member.id.equals(serverId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
        }
        TextView header = (TextView) convertView.findViewById(R.id.header);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

        PickUser user = getItem(position);
        String letter = user.initialLetter;
        // The header shows only on the first row of each letter, and never for an empty letter.
        if (!TextUtils.isEmpty(letter) && (position == 0 || !letter.equals(getItem(position - 1).initialLetter))) {
            header.setVisibility(View.VISIBLE);
            header.setText(letter);
        } else {
            header.setVisibility(View.GONE);
        }
        name.setText(user.nickName);
        EasyUtil.loadAvatar(avatar, user.id, user.avatar);

        final boolean exist = isExistUser(user.id);
        // The old listener is removed first, so setting the recycled box's state does not write
        // into another row's entry.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(exist || isCheckedArray[position]);
        // Group members are disabled and never recorded in isCheckedArray, so they stay out of any
        // list built from it.
        checkBox.setEnabled(!exist);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (exist) {
                    // a member stays ticked
                    if (!isChecked) buttonView.setChecked(true);
                    return;
                }
                isCheckedArray[position] = isChecked;
            }
        });
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[sections.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionPositions.isEmpty()) return 0;
        // Out-of-range indexes are clamped. With starts [0, 2, 3], index 5 gives 3 and -1 gives 0.
        sectionIndex = Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1));
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // Finds the last section starting at or before the position. With starts [0, 2, 3],
        // position 1 gives section 0 and position 4 gives section 2.
        for (int i = 0; i < sectionPositions.size() && sectionPositions.get(i) <= position; i++) {
            section = i;
        }
        return section;
    }
}
