/*
 * Builds a pick list from the chat contacts. Each EaseUser becomes a PickUser, and the list is
 * sorted to match the adapter's letter headers. LablePickAdapter then ticks those whose server id
 * matches the memberId of a member passed in. On confirm, the adapter's add and remove lists are
 * turned back into LabelMember objects and merged into the incoming members to form the result.
 */
package com.zalralor.aoe.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.adapter.LablePickAdapter;
import com.zalralor.aoe.domain.LabelMember;
import com.zalralor.aoe.domain.PickUser;
import com.zalralor.aoe.util.ChatHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contacts with check boxes for CantSeeActy. The members it sends under "data" start ticked; confirm
 * hands back under "data" that list with the unticked contacts taken out and the newly ticked ones
 * added, so members chosen through labels who are not contacts stay.
 */
public class ChoosePeopleActy extends BaseActivity {
    private EaseTitleBar titleBar;
    private ListView listView;
    private LablePickAdapter adapter;
    /**
     * The members passed in, kept in their order; they are the base the result is built on.
     */
    private ArrayList<LabelMember> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_choose_people);
        if (getIntent().getSerializableExtra("data") != null) {
            // Copied into members, so changes here never touch the list the caller sent.
            members.addAll((List<LabelMember>) getIntent().getSerializableExtra("data"));
        }
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        // Back closes without a result, so CantSeeActy keeps its selection.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        List<PickUser> users = new ArrayList<>();
        for (EaseUser user : ChatHelper.getInstance().getContactList().values()) {
            PickUser pickUser = new PickUser();
            // The server id; LablePickAdapter compares it with each member's memberId.
            pickUser.id = user.getServerId();
            pickUser.easemobId = user.getUsername();
            pickUser.avatar = user.getAvatar();
            pickUser.nickName = user.getShowName();
            // The initial comes from the shown name, the same string the sort and the headers use.
            pickUser.initialLetter = ChatHelper.getInitialLetter(user.getShowName());
            users.add(pickUser);
        }
        // By initial, "#" last, then by name, as the adapter's letter headers expect.
        Collections.sort(users, new Comparator<PickUser>() {
            @Override
            public int compare(PickUser lhs, PickUser rhs) {
                // For example, initials "B", "#", "A" sort to A, B, #. Two users under "A" are
                // ordered by String.compareTo on nickName.
                if (lhs.initialLetter.equals(rhs.initialLetter)) {
                    return lhs.nickName.compareTo(rhs.nickName);
                }
                if ("#".equals(lhs.initialLetter)) {
                    return 1;
                }
                if ("#".equals(rhs.initialLetter)) {
                    return -1;
                }
                return lhs.initialLetter.compareTo(rhs.initialLetter);
            }
        });
        listView = (ListView) findViewById(R.id.list);
        adapter = new LablePickAdapter(this, R.layout.em_row_contact_with_checkbox, users, members);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CheckBox) view.findViewById(R.id.checkbox)).toggle();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // A copy, so members keeps the list as it came in.
        ArrayList<LabelMember> result = new ArrayList<>(members);
        // LabelMember equals by memberId, so every entry of an unticked contact goes.
        result.removeAll(toMembers(adapter.getRemoveList()));
        // Added members go after the kept ones. A contact who was already a member never appears
        // in the add list, so no one is added twice.
        result.addAll(toMembers(adapter.getAddList()));
        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Only id, nickname and avatar are carried over; the other LabelMember fields keep their
     * defaults.
     */
    private List<LabelMember> toMembers(List<PickUser> users) {
        List<LabelMember> list = new ArrayList<>();
        for (PickUser user : users) {
            LabelMember member = new LabelMember();
            member.memberId = user.id;
            member.memeberName = user.nickName;
            member.avatar = user.avatar;
            list.add(member);
        }
        return list;
    }
}
