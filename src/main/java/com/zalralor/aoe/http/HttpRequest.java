/*
 * Wraps one xUtils request and, for an HttpCallback, turns the raw string reply into a typed
 * success or an error callback. The constructor records the callback's generic type argument, and
 * request sends the call. An inner CommonCallback<String> checks the body's list or result key,
 * then either parses the body with Gson or reports its msg field. A CommonCallback given instead
 * is passed to xUtils untouched. Each constructor sets one of the two callback fields and leaves
 * the other null, and request branches on that.
 */
package com.zalralor.aoe.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequest<T> {

    /**
     * Set by initType; only the HttpCallback path reads it.
     */
    private Class<T> entityClass;
    private Callback.CommonCallback<T> mCallback;
    private HttpCallback<T> mhttpCallback;
    private static final String TAG = "HttpRequest";

    public HttpRequest(Callback.CommonCallback<T> callback) {
        initType(callback);
        mCallback = callback;
    }

    public HttpRequest(HttpCallback<T> callback) {
        initType(callback);
        mhttpCallback = callback;
    }

    /**
     * Reads the type argument from the callback's generic superclass. An anonymous new
     * HttpCallback<UserInfo>() {...} yields UserInfo. A callback whose superclass is not
     * parameterized, such as an anonymous class implementing CommonCallback directly, yields
     * Object.
     */
    private void initType(Object callback) {
        Type genType = callback.getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            ParameterizedType ptype = (ParameterizedType) genType;
            Type[] params = ptype.getActualTypeArguments();
            if (params != null && params.length != 0) {
                entityClass = (Class<T>) params[0];
            } else {
                entityClass = (Class<T>) Object.class;
            }
        } else {
            entityClass = (Class<T>) Object.class;
        }
    }

    public Callback.Cancelable get(RequestParams params) {
        return request(HttpMethod.GET, params);
    }

    public Callback.Cancelable post(RequestParams params) {
        return request(HttpMethod.POST, params);
    }

    public Callback.Cancelable request(HttpMethod method, RequestParams params) {
        Callback.Cancelable cancelable;
        if (mCallback == null) {
            // 回调类型是HttpCallback
            Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "onSuccess: result " + result);
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        boolean isSuccess = false;
                        // A list key decides on its own, even when result is also present. Any
                        // non-empty text counts, so {"list":[]} succeeds because its text is "[]".
                        // A body with neither key counts as failure.
                        if (object.has("list")) {
                            String list = object.get("list").toString();
                            isSuccess = (!TextUtils.isEmpty(list));
                        } else if (object.has("result")) {
                            String status = (String) object.get("result");
                            isSuccess = ("success".equals(status));
                        }
                        if (!isSuccess) {
                            // msg must be present. If it is missing, get throws JSONException,
                            // which reaches the callback's onHttpError, as a body that is not
                            // JSON does.
                            String msg = (String) object.get("msg");
                            mhttpCallback.onBackError(msg);
                        } else {
                            Gson gson = new Gson();
                            // A String target receives the raw body. Any other type is filled from
                            // the whole body by Gson, so the entity class must mirror the
                            // top-level JSON, not just list. With Object as the target, Gson
                            // returns its generic map form.
                            T entity = String.class.isAssignableFrom(entityClass) ? (T) result : gson.fromJson(result, entityClass);
                            mhttpCallback.onSuccess(entity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mhttpCallback.onHttpError(e, true);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mhttpCallback.onHttpError(ex, isOnCallback);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    mhttpCallback.onCancelled(cex);
                }

                @Override
                public void onFinished() {
                    mhttpCallback.onFinished();
                }
            };
            // xUtils receives the wrapper, so error, cancel and finish still reach the
            // HttpCallback through the forwarding methods above.
            cancelable = x.http().request(method, params, callback);
        } else {
            cancelable = x.http().request(method, params, mCallback);
        }
        return cancelable;
    }



}
