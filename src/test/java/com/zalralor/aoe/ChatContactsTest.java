/*
 * Drives the contact screens through Robolectric against the server reached with server() and
 * call(). Each test creates users, sets up friendships or requests, logs one user in, opens a
 * screen and checks both the rendered rows and the server's records afterwards. The invitation
 * test also switches logins on one device, to show that invitations belong to whoever is logged
 * in. The rotation test builds and recreates the list while holding the monitor of
 * TestServer.server.
 */
package com.zalralor.aoe;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.zalralor.aoe.activity.chat.AddContactActivity;
import com.zalralor.aoe.activity.chat.ChatActivity;
import com.zalralor.aoe.activity.chat.ContactListActivity;
import com.zalralor.aoe.activity.chat.NewFriendsMsgActivity;
import com.zalralor.aoe.db.InviteMessgeDao;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts, adding a contact, and accepting a friend invitation. */
public class ChatContactsTest extends ChatTest {

    /**
     * Opens the contact list for the logged-in user and returns once its adapter reports exactly
     * friends rows; the list fills after the activity starts, so callers pass the number of
     * friends they set up.
     */
    private ContactListActivity contacts(int friends) {
        ContactListActivity contacts = start(ContactListActivity.class, null);
        ListView list = (ListView) contacts.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == friends);
        return contacts;
    }

    @Test
    public void contactsOpenAChatAndRemoveAFriend() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        AccountRoutes.Artist zhang = newUser("张三");
        AccountRoutes.Artist carol = newUser("Carol");
        AccountRoutes.Artist bob = newUser("Bob");
        befriend(alice, zhang, carol, bob);
        login(alice);
        // Alice is friends with the three others, so the list waits for three rows.
        ContactListActivity contacts = contacts(3);
        ListView list = (ListView) contacts.findViewById(R.id.list);
        // by initial letter, "#" last, each letter's first row headed by it
        assertEquals(Arrays.asList("B", "Bob"), Arrays.asList(text(row(list, 0), R.id.header), text(row(list, 0), R.id.name)));
        // Rows run Bob, Carol, 张三; the name starting with a non-Latin character sits at index 2,
        // under the "#" header.
        assertEquals("#", text(row(list, 2), R.id.header));
        // Row 1 is Carol, between Bob and the "#" section.
        ChatActivity chat = clickRow(contacts, list, 1, ChatActivity.class);
        // The chat is keyed by her easemobId, not her account id.
        assertEquals(carol.easemobId, chat.getIntent().getStringExtra(Constant.EXTRA_USER_ID));

        // The first long-press is declined with answer(false), so nothing is removed; only the
        // second one is confirmed.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        answer(false);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertTrue(dialog().contains("确定删除好友Bob吗？"));
        answer(true);
        // The row disappears only after the removal completes, hence the wait from three rows down
        // to two.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Alice's remaining friends on the server, in order: 张三 then Carol.
        assertEquals(Arrays.asList(zhang.id, carol.id), server().accounts.friendIds(alice.id));
        // The removal takes effect on both sides: Bob's friend list is empty as well.
        assertEquals(Arrays.asList(), server().accounts.friendIds(bob.id));
    }

    @Test
    public void addContactSearchesAndSendsARequest() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        AccountRoutes.Artist bob = newUser("Bob");
        AccountRoutes.Artist carol = newUser("Carol");
        // Carol gets a fullName so the search result can be matched against it.
        carol.fullName = "陈卡罗";
        befriend(alice, bob);
        login(alice);
        // Only Bob is Alice's friend, so the list waits for one row.
        ContactListActivity contacts = contacts(1);
        click(contacts, R.id.add_contact_item);
        AddContactActivity add = next(contacts, AddContactActivity.class);
        EditText name = (EditText) add.findViewById(R.id.edit_note);
        View found = add.findViewById(R.id.ll_user);

        // An empty field gets the prompt dialog instead of a lookup.
        click(add, R.id.search);
        assertEquals("请输入用户名", dialog().get(0));
        name.setText("nobody here");
        click(add, R.id.search);
        waitFor(() -> add.findViewById(R.id.user_not_exist).getVisibility() == View.VISIBLE);
        // oneself and a friend are refused
        for (AccountRoutes.Artist refused : new AccountRoutes.Artist[]{alice, bob}) {
            name.setText(refused.mobile);
            click(add, R.id.search);
            waitFor(() -> found.getVisibility() == View.VISIBLE);
            tap(found, "添加");
            assertEquals(refused == alice ? "不能添加自己" : "此用户已是你的好友", dialog().get(0));
            // found is hidden by hand so that the next search's waitFor sees it turn visible
            // again, instead of passing on this search's result.
            found.setVisibility(View.GONE);
        }
        name.setText(carol.mobile);
        click(add, R.id.search);
        // Checking the name as well confirms that the shown result carries the fullName set above.
        waitFor(() -> found.getVisibility() == View.VISIBLE && "陈卡罗".equals(text(add.getWindow().getDecorView(), R.id.name)));
        tap(found, "添加");
        waitFor(() -> "请求成功".equals(ShadowToast.getTextOfLatestToast()));

        login(carol);
        // After Carol logs in, the invitation store (given the add screen as its Context) holds
        // Alice's request, named by her name.
        assertEquals("Alice", new InviteMessgeDao(add).getMessagesList().get(0).getFromName());
    }

    @Test
    public void inviteeSeesTheInvitationAndAccepts() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        AccountRoutes.Artist carol = newUser("Carol");
        // Requests from Dave and then Alice are posted straight to the server, each with a remark
        // of "我是" plus the sender's nickName.
        for (AccountRoutes.Artist from : new AccountRoutes.Artist[]{newUser("Dave"), alice}) {
            call("friend/request", "proposeArtist", "{\"id\":\"" + from.id + "\"}",
                    "acceptorArtist", "{\"id\":\"" + carol.id + "\"}", "remark", "我是" + from.nickName);
        }
        login(carol);
        // Carol has no friends yet, so the list is awaited at zero rows.
        ContactListActivity contacts = contacts(0);
        click(contacts, R.id.new_friends_item);
        NewFriendsMsgActivity invitations = next(contacts, NewFriendsMsgActivity.class);
        ListView list = (ListView) invitations.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the order of the two invitations, so alices is the index (0 or 1)
        // of the row whose username is Alice.
        int alices = "Alice".equals(text(row(list, 0), R.id.username)) ? 0 : 1;
        View row = row(list, alices);
        assertEquals("我是Alice", text(row, R.id.reason));

        row.findViewById(R.id.agree).performClick();
        // Accepting is asynchronous; the wait ends once the helper counts Alice as a friend by
        // account id.
        waitFor(() -> ChatHelper.getInstance().isMyFriendById(alice.id));
        assertEquals(View.VISIBLE, row.findViewById(R.id.agreed).getVisibility());
        // Both the row already held and a freshly fetched row at the same index show the accepted
        // state.
        assertEquals(View.VISIBLE, row(list, alices).findViewById(R.id.agreed).getVisibility());
        // The server records the friendship on Alice's side too.
        assertEquals(Arrays.asList(carol.id), server().accounts.friendIds(alice.id));
        // the new friend's notice waits in the chat, and a notification tells of it
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(alice.easemobId).getAllMessages().size());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification has been posted.
        assertEquals(1, shadowOf(nm).size());
        // the invitations are the logged-in user's: another user on this device sees none of them
        login(alice);
        assertEquals(0, ((ListView) start(NewFriendsMsgActivity.class, null).findViewById(R.id.list)).getAdapter().getCount());
        // back to the invitee, the invitation is kept as accepted
        login(carol);
        ListView again = (ListView) start(NewFriendsMsgActivity.class, null).findViewById(R.id.list);
        // With two rows, 1 - alices is Dave's row; for example alices = 0 puts Dave at 1, whose
        // agree button stays visible while Alice's is hidden.
        assertEquals(View.INVISIBLE, row(again, alices).findViewById(R.id.agree).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1 - alices).findViewById(R.id.agree).getVisibility());
    }

    @Test
    public void contactsKeepOneListAfterRotation() throws Exception {
        login(newUser("Alice"));
        ActivityController<ContactListActivity> rotated;
        // Holding this monitor keeps any other code that synchronizes on the same object from
        // running between setup and recreate.
        synchronized (TestServer.server) {
            rotated = Robolectric.buildActivity(ContactListActivity.class).setup().recreate();
        }
        // After recreation the container holds one child, so the list is not added a second time.
        assertEquals(1, ((ViewGroup) rotated.get().findViewById(R.id.container)).getChildCount());
    }
}
