// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.chat;

public class EMPushManager {

    public EMPushConfigs getPushConfigs() {
        return new EMPushConfigs(EMClient.getInstance().getCurrentUser());
    }
}
