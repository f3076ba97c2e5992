/*
 * Exercises group chat end to end: creating a group from picked contacts, listing it with its
 * avatar, the owner editing the name, description, nickname and members, a member blocking
 * messages and leaving, and the local group cache on its own. Child screens report back through
 * returnTo, which hands a finished child's result code and intent to the parent through
 * Robolectric shadows; edit builds on it to drive EditActivity. After each step in the interface,
 * the tests wait for the visible text to change and then read the server's group list with call to
 * confirm the change reached it. The last test needs no server: group() builds Group objects and
 * memberIds reads members back from GroupDao.
 */
package com.zalralor.aoe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.zalralor.aoe.activity.chat.ChatActivity;
import com.zalralor.aoe.activity.chat.ContactListActivity;
import com.zalralor.aoe.activity.chat.EditActivity;
import com.zalralor.aoe.activity.chat.GroupDetailsActivity;
import com.zalralor.aoe.activity.chat.GroupPickContactsActivity;
import com.zalralor.aoe.activity.chat.GroupsActivity;
import com.zalralor.aoe.db.GroupDao;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.util.ChatHelper;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups: create from contacts, list, details, avatar, local cache. */
public class ChatGroupsTest extends ChatTest {

    /** Hands the result of the screen started last (and run by the test) back to the starting screen. */
    static void returnTo(Activity from, Intent request, Activity child) {
        // The child must already have set its result (after its save) before this runs;
        // receiveResult delivers it to from as an activity result for the original request intent.
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Edits the text in the EditActivity that the screen started, and hands it back. */
    static void edit(Activity from, String text) {
        // getNextStartedActivity removes the intent it returns, so this must run right after the
        // click that opened the editor and before anything else starts a screen.
        Intent request = shadowOf(from).getNextStartedActivity();
        EditActivity edit = start(EditActivity.class, request);
        ((EditText) edit.findViewById(R.id.edittext)).setText(text);
        click(edit, R.id.btn_save);
        // The editor's result goes back to the details screen, which then applies the new text.
        returnTo(from, request, edit);
    }

    @Test
    public void createFromContactsThenListAndChat() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        AccountRoutes.Artist bob = newUser("Bob");
        AccountRoutes.Artist carol = newUser("Carol");
        // Alice ends up with three friends, which is the count awaited below.
        befriend(alice, bob, carol, newUser("Dave"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 red PNG serves as Bob's avatar.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // AccountRoutes keeps avatars in a private map keyed by user id and file name, so the
        // bytes are put in by reflection, and bob.avatar names the same file.
        Field avatars = AccountRoutes.class.getDeclaredField("avatars");
        avatars.setAccessible(true);
        ((Map<String, byte[]>) avatars.get(server().accounts)).put(bob.id + "/b.png", png.toByteArray());
        bob.avatar = "b.png";
        login(alice);
        // The picker's rows depend on the contact list, so it must hold all three friends before
        // the screens open.
        waitFor(() -> ChatHelper.getInstance().getContactList().size() == 3);
        ContactListActivity contacts = start(ContactListActivity.class, null);
        click(contacts, R.id.groups_item);
        GroupsActivity groups = next(contacts, GroupsActivity.class);
        // no pick closes the picker, one opens a single chat, two make a group
        GroupPickContactsActivity pick = null;
        // picks runs 0, 1, 2, and each pass clicks the first picks rows: none, Bob, then Bob and
        // Carol.
        for (int picks = 0; picks <= 2; picks++) {
            click(groups, R.id.tv_new_group);
            pick = next(groups, GroupPickContactsActivity.class);
            ListView friends = (ListView) pick.findViewById(R.id.list);
            for (int i = 0; i < picks; i++) {
                friends.performItemClick(row(friends, i), i, i);
            }
            // save takes a View, which this call does not need, so null is passed.
            pick.save(null);
            if (picks == 0) {
                assertTrue(pick.isFinishing());
            } else if (picks == 1) {
                assertEquals(bob.easemobId, next(pick, ChatActivity.class).getIntent().getStringExtra("userId"));
            }
        }
        // pick is now the two-pick picker; its ChatActivity is waited for, whereas the single
        // pick's chat was read at once.
        waitStarted(pick, ChatActivity.class);
        ChatActivity chat = next(pick, ChatActivity.class);
        // The third child of the title bar shows the group name, built from the members' names
        // each followed by "、".
        assertEquals("Bob、Carol、", ((TextView) ((ViewGroup) chat.findViewById(R.id.title_bar)).getChildAt(2)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
        click(chat, R.id.btn_send);
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

        groups = start(GroupsActivity.class, null);
        ListView groupList = (ListView) groups.findViewById(R.id.list);
        waitFor(() -> groupList.getAdapter().getCount() == 1);
        View row = row(groupList, 0);
        assertEquals("Bob、Carol、", text(row, R.id.name));
        ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
        // The avatar is awaited as a bitmap 500 pixels wide, not the 8 pixels of Bob's PNG.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 500);
    }

    @Test
    public void ownerEditsTheGroupAndItsMembersThenDeletesIt() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        AccountRoutes.Artist bob = newUser("Bob");
        AccountRoutes.Artist carol = newUser("Carol");
        AccountRoutes.Artist dave = newUser("Dave");
        befriend(alice, bob, carol, dave);
        // The group is created directly on the server, owned by Alice with Bob and Carol as
        // members.
        call("group/info", "ownerId", alice.id, "name", "画友会",
                "members", "[{\"id\":\"" + bob.id + "\"},{\"id\":\"" + carol.id + "\"}]");
        login(alice);
        waitFor(() -> ChatHelper.getInstance().getGroupList().size() == 1);
        GroupsActivity groups = start(GroupsActivity.class, null);
        ListView groupList = (ListView) groups.findViewById(R.id.list);
        ChatActivity chat = clickRow(groups, groupList, 0, ChatActivity.class);
        ((ViewGroup) chat.findViewById(R.id.title_bar)).getChildAt(1).performClick();
        GroupDetailsActivity details = next(chat, GroupDetailsActivity.class);
        GridView grid = (GridView) details.findViewById(R.id.gridview);
        TextView title = (TextView) details.findViewById(R.id.group_name);
        // The count in the title is the three members: Alice, Bob and Carol.
        waitFor(() -> "聊天信息(3)".equals(title.getText().toString()));
        // Five cells: three members plus the owner's add and remove cells.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("解散群聊", ((TextView) details.findViewById(R.id.btn_exitdel_grp)).getText().toString());
        assertEquals("画友会", text(details, R.id.groupname));

        click(details, R.id.rl_change_group_name);
        edit(details, "新画友会");
        waitFor(() -> "新画友会".equals(text(details.getWindow().getDecorView(), R.id.groupname)));
        // A rename also updates the group in the local list.
        assertEquals("新画友会", ChatHelper.getInstance().getGroupList().values().iterator().next().name);
        click(details, R.id.rl_change_group_description);
        edit(details, "每周六写生");
        click(details, R.id.group_nick_name_ly);
        edit(details, "会长");
        waitFor(() -> "会长".equals(text(details.getWindow().getDecorView(), R.id.groupnickname)));
        String listed = call("group/" + alice.id + "/list");
        // On the server, the description is stored as "pub" and the group nickname as
        // "remarkName".
        assertTrue(listed, listed.contains("\"name\":\"新画友会\"") && listed.contains("\"pub\":\"每周六写生\"")
                && listed.contains("\"remarkName\":\"会长\""));
        // the nickname switch: members show their group nickname only while it is on
        GroupDetailsActivity reopened = start(GroupDetailsActivity.class, details.getIntent());
        GridView members = (GridView) reopened.findViewById(R.id.gridview);
        // Reopening with the same intent shows the nickname in the owner's cell until the switch
        // is turned off.
        waitFor(() -> "会长".equals(text(members.getAdapter().getView(0, null, members), R.id.tv_name)));
        click(reopened, R.id.show_nickname_ly);
        assertEquals("Alice", text(members.getAdapter().getView(0, null, members), R.id.tv_name));

        // add Dave, then remove Bob, through the owner's two cells
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.button_avatar).performClick();
        Intent request = shadowOf(details).getNextStartedActivity();
        GroupPickContactsActivity pick = start(GroupPickContactsActivity.class, request);
        ListView friends = (ListView) pick.findViewById(R.id.list);
        // Bob, already a member, sits at row 0 with his checkbox disabled; row 2 is Dave.
        assertFalse(row(friends, 0).findViewById(R.id.checkbox).isEnabled());
        friends.performItemClick(row(friends, 2), 2, 2);
        pick.save(null);
        returnTo(details, request, pick);
        // The count rises to four once the picker's result is applied.
        waitFor(() -> "聊天信息(4)".equals(title.getText().toString()));
        // With four members in cells 0 to 3, add is now cell 4 and remove is cell 5.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.button_avatar).performClick();
        request = shadowOf(details).getNextStartedActivity();
        pick = start(GroupPickContactsActivity.class, request);
        friends = (ListView) pick.findViewById(R.id.list);
        // The remove picker lists the three members other than the owner, with Bob at row 0.
        assertEquals(3, friends.getAdapter().getCount());
        friends.performItemClick(row(friends, 0), 0, 0);
        pick.save(null);
        returnTo(details, request, pick);
        waitFor(() -> "聊天信息(3)".equals(title.getText().toString()));
        listed = call("group/" + alice.id + "/list");
        // The server list now holds Dave's chat id and no longer Bob's.
        assertTrue(listed, listed.contains(dave.easemobId) && !listed.contains(bob.easemobId));

        click(details, R.id.btn_exitdel_grp);
        waitStarted(details, GroupsActivity.class);
        // Deleting the group removes it for the other members too: Carol's list is empty.
        assertEquals("{\"list\":[]}", call("group/" + carol.id + "/list"));
    }

    @Test
    public void memberBlocksMessagesAndLeaves() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        AccountRoutes.Artist bob = newUser("Bob");
        AccountRoutes.Artist carol = newUser("Carol");
        call("group/info", "ownerId", alice.id, "name", "画友会",
                "members", "[{\"id\":\"" + bob.id + "\"},{\"id\":\"" + carol.id + "\"}]");
        login(bob);
        waitFor(() -> ChatHelper.getInstance().getGroupList().size() == 1);
        Group group = ChatHelper.getInstance().getGroupList().values().iterator().next();
        Intent intent = new Intent().putExtra("easeGroupId", group.easemobGroupId);
        // The details screen is opened straight from the group's chat id, without going through
        // the chat.
        GroupDetailsActivity details = start(GroupDetailsActivity.class, intent);
        GridView grid = (GridView) details.findViewById(R.id.gridview);
        // Only the three members appear; a non-owner gets no add or remove cells.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("退出群聊", ((TextView) details.findViewById(R.id.btn_exitdel_grp)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.rl_change_group_name).getVisibility());

        EaseSwitchButton block = (EaseSwitchButton) details.findViewById(R.id.switch_btn);
        click(details, R.id.rl_switch_block_groupmsg);
        waitFor(block::isSwitchOpen);
        // a blocked group shows its switch on, and tapping it unblocks
        GroupDetailsActivity again = start(GroupDetailsActivity.class, intent);
        EaseSwitchButton blocked = (EaseSwitchButton) again.findViewById(R.id.switch_btn);
        assertTrue(blocked.isSwitchOpen());
        click(again, R.id.rl_switch_block_groupmsg);
        waitFor(() -> !blocked.isSwitchOpen());
        // After unblocking, no group is left in the push settings' no-push list.
        assertTrue(com.hyphenate.chat.EMClient.getInstance().pushManager().getPushConfigs().getNoPushGroups().isEmpty());

        click(again, R.id.btn_exitdel_grp);
        waitStarted(again, GroupsActivity.class);
        // Leaving empties Bob's group list, while Carol's group remains with Alice and without
        // Bob.
        assertEquals("{\"list\":[]}", call("group/" + bob.id + "/list"));
        String left = call("group/" + carol.id + "/list");
        assertTrue(left, left.contains(alice.easemobId) && !left.contains(bob.easemobId));
    }

    /**
     * Builds a cache entry whose chat id is "e" plus id and whose first member owns it, so at
     * least one member id is required; group("1", "甲", "11", "12") gives chat id e1, owner 11, and
     * members with chat ids aoe11 and aoe12.
     */
    private static Group group(String id, String name, String... memberIds) {
        Group g = new Group();
        g.id = id;
        g.easemobGroupId = "e" + id;
        g.name = name;
        g.ownerId = memberIds[0];
        g.memberList = new ArrayList<>();
        for (String m : memberIds) {
            GroupMember member = new GroupMember();
            member.id = m;
            member.easemobId = "aoe" + m;
            g.memberList.add(member);
        }
        return g;
    }

    /**
     * Joins each member's id with the group id its row is stored under, so one assertion checks
     * both; a member 11 of group 1 reads "11@1".
     */
    private static List<String> memberIds(GroupDao dao, String groupId) {
        List<String> ids = new ArrayList<>();
        for (GroupMember m : dao.getGroupMemberList(groupId)) {
            ids.add(m.id + "@" + m.groupId);
        }
        return ids;
    }

    /** The group cache as the group list fetch, a rename and logout use it. */
    @Test
    public void groupCacheSavesReplacesUpdatesAndClears() {
        GroupDao dao = new GroupDao();
        Group first = group("1", "甲", "11", "12");
        Group second = group("2", "乙", "21");
        dao.saveGroupList(Arrays.asList(first, second));
        // Groups are keyed by chat id, and the assertion relies on getGroupList returning the keys
        // in save order.
        assertEquals(Arrays.asList("e1", "e2"), new ArrayList<>(dao.getGroupList().keySet()));
        assertEquals(Arrays.asList("11@1", "12@1"), memberIds(dao, "1"));

        // saved again: the group's row and members are replaced; without a member list they stay
        first = group("1", "甲二", "11", "13");
        // Saving the second group without a member list must keep its stored member 21.
        second.memberList = null;
        dao.saveGroupList(Arrays.asList(first, second));
        assertEquals(2, dao.getGroupList().size());
        assertEquals("甲二", dao.getGroupList().get("e1").name);
        // Member 12 is replaced by 13 rather than added alongside it.
        assertEquals(Arrays.asList("11@1", "13@1"), memberIds(dao, "1"));
        assertEquals(Arrays.asList("21@2"), memberIds(dao, "2"));

        first.name = "甲三";
        first.memberList = null;
        dao.updateGroup(first);
        assertEquals("甲三", dao.getGroupList().get("e1").name);
        // updateGroup with no member list changes the name but keeps both members.
        assertEquals(2, memberIds(dao, "1").size());

        dao.removeAllGroup();
        assertTrue(dao.getGroupList().isEmpty());
        // removeAllGroup clears the member rows as well as the groups.
        assertTrue(memberIds(dao, "1").isEmpty());
    }
}
