/*
 * Parses a server response by taking its "page" object and mapping it with Gson onto
 * FriendCircleResultBean. It returns null when the text is not valid JSON or has no "page" object,
 * because the JSONException is caught and ignored.
 */
package com.zalralor.aoe.activity.art;

import com.zalralor.aoe.activity.art.bean.FriendCircleResultBean;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonParseUtils {

    public static FriendCircleResultBean getFriendCircleList(String result) {
        FriendCircleResultBean resultBean = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject pageObject = jsonObject.getJSONObject("page");
            Gson gson = new Gson();
            resultBean = gson.fromJson(pageObject.toString(), FriendCircleResultBean.class);
        } catch (JSONException e) {
        }
        return resultBean;
    }
}
