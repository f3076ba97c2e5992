package com.zalralor.aoe.util;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zalralor.aoe.AoEApplication;

import java.lang.reflect.Field;

public class Utils {

    public static int dip2px(float dp) {
        float density = AoEApplication.applicationContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The object as JSON, the form the backend reads from a body parameter with an empty name.
     */
    public static String entry2Str(Object entry) {
        return new Gson().toJson(entry);
    }

    /**
     * Narrows the tab indicator by giving every tab left and right margins (in dip).
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        LinearLayout strip;
        try {
            Field field = TabLayout.class.getDeclaredField("mTabStrip");
            field.setAccessible(true);
            strip = (LinearLayout) field.get(tabs);
        } catch (Exception e) {
            return;
        }
        int left = dip2px(leftDip);
        int right = dip2px(rightDip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
