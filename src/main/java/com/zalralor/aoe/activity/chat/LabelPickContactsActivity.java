/*
 * Lets the user pick which contacts belong to a chat label and returns the choice to the caller.
 * onCreate turns the cached contact map into PickUser rows, sorts them by initial letter and hands
 * them to LablePickAdapter with the label's existing members. Tapping a row toggles its checkbox.
 * save then reads the adapter's add and remove lists and the checked rows, and finishes with
 * RESULT_OK.
 */
package com.zalralor.aoe.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.adapter.LablePickAdapter;
import com.zalralor.aoe.domain.Label;
import com.zalralor.aoe.domain.LabelMember;
import com.zalralor.aoe.domain.PickUser;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.util.ChatHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabelPickContactsActivity extends BaseActivity {
    private LablePickAdapter contactAdapter;
    private UserInfo currUser;
    private LinearLayout headerView;
    private Label label;
    /**
     * Members already in the label, read from the "lable" extra. Stays null when no label is
     * passed and is handed to the adapter as is.
     */
    private List<LabelMember> memebers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lable_pick_contacts);
        label = (Label) getIntent().getSerializableExtra("lable");
        if (label != null) {
            this.memebers = label.memebers;
        }
        this.headerView = (LinearLayout) findViewById(R.id.header_view);
        this.currUser = ChatHelper.getInstance().getCurrentUser();
        List<PickUser> alluserList = new ArrayList();
        for (EaseUser user : ChatHelper.getInstance().getContactList().values()) {
            // Drops the "item_new_friends" and "item_groups" entries from the contact map, so only
            // real contacts become pickable rows.
            if (!(user.getUsername().equals("item_new_friends") | user.getUsername().equals("item_groups"))) {
                PickUser pickUser = new PickUser();
                pickUser.id = user.getServerId();
                pickUser.easemobId = user.getUsername();
                pickUser.avatar = user.getAvatar();
                pickUser.nickName = user.getShowName();
                pickUser.initialLetter = ChatHelper.getInitialLetter(user.getShowName());
                alluserList.add(pickUser);
            }
        }
        // Rows with the same initial letter order by nickname. "#" rows always go last. Other
        // letters order by string compare, so with letters "B", "#" and "A" the order is A, B, #.
        Collections.sort(alluserList, new Comparator<PickUser>() {
            public int compare(PickUser lhs, PickUser rhs) {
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
        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter gets the sorted list and the label's members, which may be null.
        this.contactAdapter = new LablePickAdapter(this, R.layout.em_row_contact_with_checkbox, alluserList, this.memebers);
        listView.setAdapter(this.contactAdapter);
        ((EaseSidebar) findViewById(R.id.sidebar)).setListView(listView);
        // A tap anywhere on the row toggles that row's checkbox, not only a tap on the box itself.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CheckBox) view.findViewById(R.id.checkbox)).toggle();
            }
        });
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * The result carries "add" and "remove" from the adapter, plus "select" with every checked
     * row.
     */
    public void save(View view) {
        ArrayList<PickUser> addList = this.contactAdapter.getAddList();
        ArrayList<PickUser> removeList = this.contactAdapter.getRemoveList();
        ArrayList<PickUser> selUsers = getSelUsers();
        Intent intent = new Intent();
        intent.putExtra("add", addList);
        intent.putExtra("remove", removeList);
        intent.putExtra("select", selUsers);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Pairs each flag in the adapter's isCheckedArray with the item at the same position and keeps
     * the checked ones. The result is the full selection, not just the changes.
     */
    private ArrayList<PickUser> getSelUsers() {
        ArrayList<PickUser> members = new ArrayList();
        int length = this.contactAdapter.isCheckedArray.length;
        for (int i = 0; i < length; i++) {
            PickUser item = this.contactAdapter.getItem(i);
            if (this.contactAdapter.isCheckedArray[i]) {
                members.add(item);
            }
        }
        return members;
    }
}
