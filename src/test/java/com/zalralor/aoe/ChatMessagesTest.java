/*
 * One user sends two messages to a friend; the friend, logging in on the same device, finds the
 * conversation in the message tab with its last text and unread count, then opens it.
 * IndexActivity is built with Robolectric, and the tab's list is reached through tabList.
 */
package com.zalralor.aoe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.activity.chat.ChatActivity;
import com.zalralor.aoe.activity.chat.ContactListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;

/** Conversations (the message tab) and chat: one user sends, the other reads. */
public class ChatMessagesTest extends ChatTest {

    @Test
    public void oneSendsTheOtherReadsInTheMessageTab() throws Exception {
        AccountRoutes.Artist alice = newUser("Alice");
        AccountRoutes.Artist bob = newUser("Bob");
        befriend(alice, bob);

        login(alice);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView conversations = tabList(index, R.id.message_radiobutton);
        // No conversation exists before the first message.
        assertEquals(0, conversations.getAdapter().getCount());
        // the title bar's right button opens the contacts
        ((ViewGroup) ((View) conversations.getParent()).findViewById(R.id.title_bar)).getChildAt(1).performClick();
        ContactListActivity contacts = next(index, ContactListActivity.class);
        ListView friends = (ListView) contacts.findViewById(R.id.list);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        ChatActivity chat = clickRow(contacts, friends, 0, ChatActivity.class);

        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        ListView messages = (ListView) chat.findViewById(R.id.list);
        input.setText("   ");
        click(chat, R.id.btn_send);
        // Input of spaces alone adds no message.
        assertEquals(0, messages.getAdapter().getCount());
        for (String text : new String[]{"你好", "明天见"}) {
            input.setText(text);
            click(chat, R.id.btn_send);
        }
        assertEquals(2, messages.getAdapter().getCount());
        // The sender's own messages are labelled "我" rather than with their name.
        assertEquals("我", text(row(messages, 1), R.id.tv_userid));

        login(bob);
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView list = tabList(index, R.id.message_radiobutton);
        // The list fills asynchronously, so the wait is for one row named Alice.
        waitFor(() -> list.getAdapter().getCount() == 1 && "Alice".equals(text(row(list, 0), R.id.name)));
        assertEquals("明天见", text(row(list, 0), R.id.message));
        // Both unread messages are counted.
        assertEquals("2", text(row(list, 0), R.id.unread_msg_number));
        ChatActivity read = clickRow(index, list, 0, ChatActivity.class);
        ListView received = (ListView) read.findViewById(R.id.list);
        assertEquals(2, received.getAdapter().getCount());
        // Opening the chat shows the messages oldest first, labelled with Alice's name.
        assertEquals("你好", text(row(received, 0), R.id.tv_chatcontent));
        assertEquals("Alice", text(row(received, 0), R.id.tv_userid));
    }
}
