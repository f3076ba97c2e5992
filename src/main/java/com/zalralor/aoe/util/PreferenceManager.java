package com.zalralor.aoe.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalralor.aoe.AoEApplication;
import com.zalralor.aoe.domain.CategoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * App preferences: the category list loaded at start and the group nickname switch.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "aoe_preferences";
    private static final String KEY_CATEGORY = "category_list";
    private static final String KEY_SHOW_GROUP_NICKNAME = "show_group_nickname";

    private static PreferenceManager instance;
    private final Context context;
    private SharedPreferences preferences;
    private Gson gson = new Gson();

    private PreferenceManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Bound to the running application; a new application instance (as a test host makes) gets a
     * new one.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null || instance.context != AoEApplication.applicationContext) {
            instance = new PreferenceManager(AoEApplication.applicationContext);
        }
        return instance;
    }

    public void setCategory(List<CategoryItem> categorys) {
        preferences.edit().putString(KEY_CATEGORY, gson.toJson(categorys)).apply();
    }

    /**
     * Never null: an empty list until the categories have been stored.
     */
    public List<CategoryItem> getCategory() {
        String json = preferences.getString(KEY_CATEGORY, null);
        List<CategoryItem> categorys = json == null ? null
                : gson.<List<CategoryItem>>fromJson(json, new TypeToken<List<CategoryItem>>() {}.getType());
        return categorys == null ? new ArrayList<CategoryItem>() : categorys;
    }

    public boolean isShowGroupNickName() {
        return preferences.getBoolean(KEY_SHOW_GROUP_NICKNAME, true);
    }

    public void setShowGroupNickName(boolean show) {
        preferences.edit().putBoolean(KEY_SHOW_GROUP_NICKNAME, show).apply();
    }
}
