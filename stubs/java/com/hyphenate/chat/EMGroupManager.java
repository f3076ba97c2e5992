// Stand-in for the chat SDK, which cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.chat;

/** Groups live in EMCloud; blocking is kept per user there. */
public class EMGroupManager {

    /** The groups live in memory already. */
    public void loadAllGroups() {
    }

    public void blockGroupMessage(String groupId) {
        setBlocked(groupId, true);
    }

    public void unblockGroupMessage(String groupId) {
        setBlocked(groupId, false);
    }

    private void setBlocked(String groupId, boolean blocked) {
        synchronized (EMCloud.class) {
            String me = EMClient.getInstance().currentUser;
            if (me == null || !EMCloud.groupExists(groupId)) {
                throw new IllegalStateException(me == null ? "not logged in" : "no such group: " + groupId);
            }
            EMCloud.setBlocked(me, groupId, blocked);
        }
    }
}
