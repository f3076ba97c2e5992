// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;

public class EMContactManager {

    private volatile EMContactListener listener;

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    void invited(String from, String reason) {
        EMContactListener l = listener;
        if (l != null) {
            l.onContactInvited(from, reason);
        }
    }
}
