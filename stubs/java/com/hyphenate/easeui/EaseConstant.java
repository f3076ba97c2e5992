// Stand-in for the chat UI kit, which cannot run here (it is built on the chat SDK, which needs its native library and the maker's chat cloud).
package com.hyphenate.easeui;

/** Intent keys and values of the chat screens. */
public class EaseConstant {

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
}
