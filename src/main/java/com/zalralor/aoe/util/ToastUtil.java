/*
 * Shows short toasts from a string resource or text, always using the application instance as
 * context.
 */
package com.zalralor.aoe.util;

import android.widget.Toast;

import com.zalralor.aoe.AoEApplication;

public class ToastUtil {

	public static void showToast(int resId) {
		Toast.makeText(AoEApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(CharSequence str) {
		Toast.makeText(AoEApplication.getInstance(), str, Toast.LENGTH_SHORT).show();
	}

}
