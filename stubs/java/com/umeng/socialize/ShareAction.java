// Stand-in for the share SDK (com.umeng.socialize): the real SDK shares through the social platforms' apps
// and services, which can't be had here. Plain stand-in with the members the app calls; no network.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

/** Builds a share and "shares" it: the listener hears onStart, then onResult for the chosen platform. */
public class ShareAction {

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (Config.DEBUG) {
            Log.e("ShareAction", platform + ": " + (media == null ? null : media.toUrl()));
        }
        if (listener != null) {
            listener.onStart(platform);
            listener.onResult(platform);
        }
    }
}
