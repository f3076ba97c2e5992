/*
 * Turns a JSON push payload into a system notification whose tap opens the matching detail screen.
 * One lazily built instance keeps the first context it was given, along with one notification
 * builder that every call refills before building. Sound and vibration follow the chat settings
 * model. The posted id is derived from the command, content type and content id, so repeated
 * pushes for the same content replace each other instead of stacking.
 */
package com.zalralor.aoe.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.index.ArtDetilsActy;
import com.zalralor.aoe.activity.index.ArticleDetailActivity;
import com.zalralor.aoe.activity.index.OpusDetailActivity;
import com.zalralor.aoe.domain.PushMsgBody;
import com.google.gson.Gson;

/**
 * 通知栏消息提醒
 */
public class NotificationUtil {

    /**
     * Created on the first getInstance call and then reused, so the context captured then stays in
     * use for every later notification.
     */
    private static NotificationUtil instance;
    private ChatModel settingsModel;

    private Context mContext;
    private NotificationManager notifyManager = null;
    /**
     * Reused across calls; each showNotification sets title, text, intent, icon and auto-cancel on
     * it again before building.
     */
    private NotificationCompat.Builder notifyBuilder = null;
    private Notification notification = null;

    private Gson gson = new Gson();

    private NotificationUtil(Context context){
        mContext = context;
        notifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyBuilder = new NotificationCompat.Builder(mContext);
        settingsModel = ChatHelper.getInstance().getModel();
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static NotificationUtil getInstance(Context context){
        if (instance == null){
            instance = new NotificationUtil(context);
        }
        return instance;
    }


    public void showNotification(int cmd, String message) {
        PushMsgBody pushMsgBody = gson.fromJson(message, PushMsgBody.class);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Commands 1 and 2 route identically: content type 0 opens the opus screen with
        // "productId", 1 the article screen with "articleId", and 2 ArtDetilsActy with "data". The
        // content id is always passed as a string. Any other command or type leaves the intent
        // without a target class.
        switch (cmd){
            case 1:
                if (pushMsgBody.getContentType() == 0){
                    intent.setClass(mContext, OpusDetailActivity.class);
                    intent.putExtra("productId", String.valueOf(pushMsgBody.getContentId()));
                } else if (pushMsgBody.getContentType() == 1){
                    intent.setClass(mContext, ArticleDetailActivity.class);
                    intent.putExtra("articleId", String.valueOf(pushMsgBody.getContentId()));
                } else if (pushMsgBody.getContentType() == 2){
                    intent.setClass(mContext, ArtDetilsActy.class);
                    intent.putExtra("data",String.valueOf(pushMsgBody.getContentId()));
                }
                break;
            case 2:
                if (pushMsgBody.getContentType() == 0){
                    intent.setClass(mContext, OpusDetailActivity.class);
                    intent.putExtra("productId", String.valueOf(pushMsgBody.getContentId()));
                } else if (pushMsgBody.getContentType() == 1){
                    intent.setClass(mContext, ArticleDetailActivity.class);
                    intent.putExtra("articleId", String.valueOf(pushMsgBody.getContentId()));
                } else if (pushMsgBody.getContentType() == 2){
                    intent.setClass(mContext, ArtDetilsActy.class);
                    intent.putExtra("data",String.valueOf(pushMsgBody.getContentId()));
                }
                break;
        }
        intent.putExtras(bundle);
        // The payload id is the request code. FLAG_UPDATE_CURRENT rewrites the extras of a
        // matching existing PendingIntent, so a tap opens the newest content for that code.
        PendingIntent pi = PendingIntent.getActivity(mContext, pushMsgBody.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.setContentTitle("大眼圈");
        notifyBuilder.setContentText(pushMsgBody.getMsg());
        notifyBuilder.setContentIntent(pi);
        notifyBuilder.setSmallIcon(R.drawable.ic_app_notification);//设置通知小ICON
        notifyBuilder.setAutoCancel(true);
        notification = notifyBuilder.build();
        // Defaults are added only while notifications are enabled and the individual switch is on.
        // Otherwise the notification keeps whatever defaults the builder produced.
        if (settingsModel.getSettingMsgNotification()) {
            if(settingsModel.getSettingMsgSound()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if(settingsModel.getSettingMsgVibrate()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        // The same command, type and content id give the same id, so the new notification replaces
        // the old one.
        notifyManager.notify(getNotifyId(cmd,pushMsgBody), notification);
    }


    /**
     * Example: cmd 1, type 2, content id 345 gives "1" + "2" + "0000345" = 120000345. A content id
     * wider than seven digits lengthens the string, and a result above Integer.MAX_VALUE makes
     * parseInt throw NumberFormatException.
     */
    private int getNotifyId(int cmd,PushMsgBody pushMsgBody) {
        // id=cmd+ContentType+ContentId//ContentId补足七位数字
        StringBuffer buffer = new StringBuffer();
        buffer.append(cmd);
        buffer.append(pushMsgBody.getContentType());
        buffer.append(String.format("%07d", pushMsgBody.getContentId()));

        return Integer.parseInt(buffer.toString());
    }


}
