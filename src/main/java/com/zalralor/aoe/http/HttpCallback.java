/*
 * Callback for HttpRequest. The subclass's type argument picks the parse target and onSuccess is
 * required. The defaults toast business errors and only log HTTP errors.
 */
package com.zalralor.aoe.http;

import android.util.Log;

import com.zalralor.aoe.util.ToastUtil;

import org.xutils.common.Callback;

public abstract class HttpCallback<T> {
    private static final String TAG = "HttpCallback";

    public abstract void onSuccess(T result);

    public void onBackError(String msg) {
        ToastUtil.showToast(msg);
    }

    public void onHttpError(Throwable ex, boolean isOnCallback) {
        Log.d(TAG, "onHttpError: ", ex);
    }

    public void onCancelled(Callback.CancelledException cex) {
    }

    public void onFinished() {
    }
}
