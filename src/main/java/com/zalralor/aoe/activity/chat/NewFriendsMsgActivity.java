/*
 * Shows the stored friend invitations in a list. The invitations are read from InviteMessgeDao
 * once, when the screen is created, and handed to NewFriendsMsgAdapter with the row layout. The
 * title bar's left button closes the screen.
 */
package com.zalralor.aoe.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.adapter.NewFriendsMsgAdapter;
import com.zalralor.aoe.db.InviteMessgeDao;
import com.hyphenate.easeui.widget.EaseTitleBar;

/**
 * The friend invitations kept by ChatHelper, newest first; pending ones can be accepted.
 */
public class NewFriendsMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_msg);
        EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        // The list is fetched only here, and the DAO is built with this activity as its context.
        listView.setAdapter(new NewFriendsMsgAdapter(this, R.layout.em_row_invite_msg,
                new InviteMessgeDao(this).getMessagesList()));
    }
}
