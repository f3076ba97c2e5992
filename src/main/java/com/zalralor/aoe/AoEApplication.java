/*
 * Sets up process-wide state when the app starts. It stores the application context in a static
 * field, loads a default color array from resources and initialises the xUtils library in every
 * process. Chat, the category download and the sharing platforms are set up only in the process
 * whose name matches the package name, found by matching the process id. Downloaded categories are
 * saved through PreferenceManager, and getCategropString later turns them into a static id-to-name
 * map for lookups.
 */
package com.zalralor.aoe;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.zalralor.aoe.domain.CategoryItem;
import com.zalralor.aoe.domain.CategoryList;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.PreferenceManager;
import com.hyphenate.chat.EMClient;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class AoEApplication extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null until the application object has
     * been created.
     */
    public static Context applicationContext;
    /**
     * Built on the first getCategropString call and not cleared anywhere in this class, so
     * categories stored after that call are not reflected here.
     */
    public static Map<String, String> categropMap;

    public static int[] defautColors;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;

        defautColors = getResources().getIntArray(R.array.default_colors);

        x.Ext.init(this);
        x.Ext.setDebug(false);

        // The process name is found by pid; getAppName returns null when no running process
        // matches, and the check below then stops setup early.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 只在以包名命名的主进程中初始化

        if (processAppName == null || !processAppName.equalsIgnoreCase(this.getPackageName())) {
            return;
        }

        ChatHelper.getInstance().init(applicationContext);
        EMClient.getInstance().setDebugMode(false);

        loadCategory();


        UMShareAPI.get(this);

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com");

        Config.DEBUG = true;

    }

    /**
     * Requests the category list asynchronously and, on success only, hands result.list to
     * PreferenceManager, which getCategropString later reads.
     */
    private void loadCategory() {
        HttpRequestParams params = new HttpRequestParams(HttpContants.CATEGORY_LIST);
        HttpCallback<CategoryList> callback = new HttpCallback<CategoryList>() {
            @Override
            public void onSuccess(CategoryList result) {
                PreferenceManager.getInstance().setCategory(result.list);
            }
        };
        HttpHelper.get(params, callback);

    }

    /**
     * Example: if a stored item has id "3" and name "Painting", getCategropString("3") returns
     * "Painting"; an unknown id returns null, and with duplicate ids the later item's name wins
     * because put overwrites.
     */
    public String getCategropString(String id) {

        if (categropMap == null) {
            categropMap = new HashMap<>();
            List<CategoryItem> categorys = PreferenceManager.getInstance().getCategory();
            for (CategoryItem item : categorys) {
                categropMap.put(item.id, item.name);
            }
        }
        return categropMap.get(id);
    }

    /**
     * Walks ActivityManager's running app processes and returns the processName of the first entry
     * whose pid equals pID, or null if none does.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    break;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * Returns the context stored in onCreate, not a new Application instance.
     */
    public static Context getInstance() {
        return applicationContext;
    }
}
