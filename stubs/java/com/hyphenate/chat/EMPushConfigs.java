// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** The push settings of the user it was fetched for; they read the block state kept in EMCloud. */
public class EMPushConfigs {

    private final String user;

    EMPushConfigs(String user) {
        this.user = user;
    }

    /** The groups whose messages the user blocked. */
    public List<String> getNoPushGroups() {
        synchronized (EMCloud.class) {
            return user == null ? new ArrayList<String>() : EMCloud.blockedGroupsOf(user);
        }
    }
}
