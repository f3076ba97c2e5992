/*
 * Request parameters whose URL is SERVER_URL followed directly by the given path.
 */
package com.zalralor.aoe.http;

import org.xutils.http.RequestParams;

public class HttpRequestParams extends RequestParams {

    public HttpRequestParams(String path) {
        super(HttpContants.SERVER_URL + path);
    }

}
