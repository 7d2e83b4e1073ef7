/*
 * Turns Tencent push pass-through text messages into local status-bar notifications, while the
 * registration, tag, shown and clicked callbacks do nothing. When a text message arrives, its
 * custom content is parsed as JSON to fill extras on an intent for MainActivity. That intent is
 * wrapped in a pending intent, and a notification showing the message content under the app name
 * is posted.
 */
package com.soldavex.app.sharebookapps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentMessageReceiver extends XGPushBaseReceiver {

    public TencentMessageReceiver() {
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
    }


    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    /**
     * 设置标签的回调
     *
     * @param context
     * @param errorCode
     * @param tagName
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    /**
     * 删除标签的回调
     *
     * @param context
     * @param errorCode
     * @param tagName
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Returns early, posting nothing, when either argument is null.
        if (context == null || message == null) return;
        String content = message.getContent();
        String customContent = message.getCustomContent();

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(context, MainActivity.class);
        // The custom content carries the token, module and message id for the opened screen
        try {
            // If the custom content is not valid JSON or lacks a key, a JSONException is thrown
            // and printed; extras added before the failing key stay on the intent and the
            // notification is still posted.
            JSONObject customJson = new JSONObject(customContent);
            if (customJson != null){
                i.putExtra("userToken",customJson.getString("userToken"));
                i.putExtra("type",customJson.getString("module"));
                i.putExtra("mid", customJson.getString("mid"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A random request code per message keeps each pending intent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notific = null;
        // A notification is built only above API 15; on older versions notific stays null and
        // nothing is posted.
        if (Build.VERSION.SDK_INT > 15) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setTicker(content)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.lm_icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis());
            notific = builder.build();
        }
        if (notific != null) {
            // The id is the current time in milliseconds cast to int, so separate messages
            // normally get separate ids and do not replace each other.
            manager.notify((int) (System.currentTimeMillis()), notific);
        }
    }

    /**
     * 通知展示
     *
     * @param context
     * @param notifiShowedRlt
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
    }

    /**
     * 通知点击
     *
     * @param context
     * @param notifiClickedRlt
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult notifiClickedRlt) {

    }

}
