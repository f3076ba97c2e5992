// Stand-in for the chat SDK's logger; the SDK cannot run here (it needs its native library and the maker's chat cloud).
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
