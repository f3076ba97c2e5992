/*
 * Static shortcuts that create a new HttpRequest for each call and send it, returning the handle
 * that cancels it. The overloads split by callback kind. A raw xUtils CommonCallback is handed
 * straight to xUtils, while an HttpCallback receives the status-checked, Gson-parsed result.
 */
package com.zalralor.aoe.http;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class HttpHelper {


    public static Callback.Cancelable get(RequestParams params, Callback.CommonCallback callback) {
        return new HttpRequest(callback).get(params);
    }


    public static Callback.Cancelable post(RequestParams params, Callback.CommonCallback callback) {
        return new HttpRequest(callback).post(params);
    }


    public static Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback callback) {
        return new HttpRequest(callback).request(method, params);
    }

    /**
     * Chosen when the argument is an HttpCallback, which does not implement CommonCallback, so
     * overload resolution is never ambiguous.
     */
    public static Callback.Cancelable get(RequestParams params, HttpCallback<?> callback) {
        return new HttpRequest<>(callback).get(params);
    }

    public static Callback.Cancelable post(RequestParams params, HttpCallback<?> callback) {
        return new HttpRequest<>(callback).post(params);
    }


    public static Callback.Cancelable request(HttpMethod method, RequestParams params, HttpCallback<?> callback) {
        return new HttpRequest<>(callback).request(method, params);
    }
}
