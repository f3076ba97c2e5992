// Stand-in for the share SDK (com.umeng.socialize): the real SDK shares through the social platforms' apps
// and services, which can't be had here. Plain stand-in with the members the app calls; no network.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/** Keeps the platform keys the app sets; nothing reads them without the real platforms. */
public class PlatformConfig {

    private static final Map<String, String[]> configs = new HashMap<>();

    public static void setQQZone(String appId, String appKey) {
        configs.put("QQ", new String[]{appId, appKey});
    }

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        configs.put("SINA", new String[]{appKey, appSecret, redirectUrl});
    }
}
