// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Called on the sending thread when messages reach the logged-in user. */
public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);
}
