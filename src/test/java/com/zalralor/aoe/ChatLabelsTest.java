/*
 * Checks labels reached from the contact list: creating one with two friends, editing its name and
 * members, deleting it, and deleting two rows before either deletion has answered. saveLabel walks
 * the label screen and its contact picker, handing each result back with ChatGroupsTest.returnTo,
 * so the caller must first click whatever opens the label screen. Row text and the server's tag
 * list confirm each change.
 */
package com.zalralor.aoe;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.aoe.activity.chat.ContactListActivity;
import com.zalralor.aoe.activity.chat.LabelActivity;
import com.zalralor.aoe.activity.chat.LabelListActivity;
import com.zalralor.aoe.activity.chat.LabelPickContactsActivity;
import com.zalralor.aoe.util.ChatHelper;

import org.junit.Test;

import java.util.Arrays;

import stubserver.AccountRoutes;

import static com.zalralor.aoe.ChatGroupsTest.returnTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Labels: list, create and edit with members, delete. */
public class ChatLabelsTest extends ChatTest {

    /** Opens the label's screen from the list (a row, or the add entry), picks members there and saves it. */
    private void saveLabel(LabelListActivity labels, String name, int... toggled) {
        // Takes the intent that the list screen just started, either from the add entry or from a
        // row.
        Intent request = shadowOf(labels).getNextStartedActivity();
        LabelActivity label = start(LabelActivity.class, request);
        click(label, R.id.add_label_meber);
        Intent pickRequest = shadowOf(label).getNextStartedActivity();
        LabelPickContactsActivity pick = start(LabelPickContactsActivity.class, pickRequest);
        ListView friends = (ListView) pick.findViewById(R.id.list);
        // Clicking a row toggles it, so on an existing label the indices both remove and add
        // members.
        for (int i : toggled) {
            friends.performItemClick(row(friends, i), i, i);
        }
        pick.save(null);
        returnTo(label, pickRequest, pick);
        // Every call ends with two members picked, which is why the label screen's list shows two
        // rows.
        assertEquals(2, ((ListView) label.findViewById(R.id.list)).getAdapter().getCount());
        ((EditText) label.findViewById(R.id.label_name)).setText(name);
        click(label, R.id.save);
        // Saving finishes the screen asynchronously; its result can only be handed back after
        // that.
        waitFor(label::isFinishing);
        returnTo(labels, request, label);
    }

    @Test
    public void createEditAndDeleteLabels() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        befriend(alice, newUser("Bob"), newUser("Carol"), newUser("Dave"));
        login(alice);
        waitFor(() -> ChatHelper.getInstance().getContactList().size() == 3);
        ContactListActivity contacts = start(ContactListActivity.class, null);
        click(contacts, R.id.labels_item);
        LabelListActivity labels = next(contacts, LabelListActivity.class);
        ListView list = (ListView) labels.findViewById(R.id.label_listview);

        click(labels, R.id.tv_add_label);
        // Rows 0 and 1 are Bob and Carol.
        saveLabel(labels, "同学", 0, 1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The name row carries the member count in brackets, and the member row joins the names
        // with "、".
        assertEquals(Arrays.asList("同学 (2)", "Bob、Carol"),
                Arrays.asList(text(row(list, 0), R.id.label_name), text(row(list, 0), R.id.label_member)));

        // edit: Bob out, Dave in, a new name
        list.performItemClick(row(list, 0), 0, 0);
        // Row 0 unpicks Bob and row 2 adds Dave.
        saveLabel(labels, "老同学", 0, 2);
        waitFor(() -> "老同学 (2)".equals(text(row(list, 0), R.id.label_name)));
        assertEquals("Carol、Dave", text(row(list, 0), R.id.label_member));

        // delete from the row's menu
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        tap(row(list, 0), "删除");
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The server's tag list for Alice is empty after the deletion.
        assertEquals("{\"list\":[]}", call("tag/" + alice.id + "/list"));

        // two rows deleted before the first answer: each answer takes its own label away
        for (String name : new String[]{"甲", "乙", "丙"}) {
            click(labels, R.id.tv_add_label);
            saveLabel(labels, name, 0, 1);
        }
        // Lets pending work finish so that all three labels are listed before the deletions.
        settle();
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
            tap(row(list, i), "删除");
        }
        waitFor(() -> list.getAdapter().getCount() == 1);
        // 丙 is the one left, so rows 0 and 1 held 甲 and 乙, and neither answer removed the wrong
        // label.
        assertEquals("丙 (2)", text(row(list, 0), R.id.label_name));
    }
}
