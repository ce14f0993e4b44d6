/*
 * Posts a JPush local notification with the given title and content, with its broadcast time set
 * to now. It then shows a success toast that names the notification id.
 */
package com.belvatix.medical.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;

import org.json.JSONObject;

public class MsgUtils {

    private MsgUtils() {
    }

    /**
     * 生成一个本地通知对象
     */
    public static void buildLocalNotification(Context cxt,String title,String content) {
        JPushLocalNotification ln;

        ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        //设置消息内容
        ln.setContent(content);
        ln.setTitle(title);
        // The id is the current time in whole seconds, so two calls within the same second share
        // one id.
        long notificationId = System.currentTimeMillis()/1000;
        ln.setNotificationId(notificationId);

        long broadcast = System.currentTimeMillis();
        ln.setBroadcastTime(broadcast);
        // The extras are fixed key-value pairs, built with a double-brace HashMap and serialized
        // to a JSON string.
        ln.setExtras(new JSONObject(new HashMap<String, String>() {
            {
                put("name", "jpush");
                put("test", "111");
            }
        }).toString());

        JPushInterface.addLocalNotification(cxt, ln);
        ToastHelper.showOk(cxt, "添加本地通知，notification_id:" + notificationId);
    }
}
