// Stand-in for the share SDK (com.umeng.socialize): the real SDK shares through the social platforms' apps
// and services, which can't be had here. Plain stand-in with the members the app calls; no network.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);
}
