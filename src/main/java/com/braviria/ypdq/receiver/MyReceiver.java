/*
 * Receives JPush broadcasts, logs each one with a dump of its extras, and branches on the action.
 * A custom message carries JSON extras whose status and msg_id fields are saved to preferences.
 * They are stored under the push message id and under that id with "_" appended. When the user
 * opens the notification with the same id, those entries are read back. MainActivity is started if
 * needed, and the status selects the message, monthly report or medal screen. This pairing only
 * works when the custom message arrives before its notification is opened. Any exception anywhere
 * in handling is caught and only logged.
 */
package com.braviria.ypdq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.braviria.ypdq.event.UpdateUserInfoEvent;
import com.braviria.ypdq.ui.activity.MainActivity;
import com.braviria.ypdq.ui.activity.MedalActivity;
import com.braviria.ypdq.ui.activity.MessAgeActivity;
import com.braviria.ypdq.ui.activity.MonthlyActivity;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.SPUtils;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    /**
     * Appended to the push message id to form a second preference key, so status and server id for
     * one message don't collide; for id 42, status goes under "42" and the server id under "42_".
     */
    private static final String MSG_ID_SUF = "_";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch runs inside this try, so a null extras bundle, or any other exception, ends
        // handling with just a log line.
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs for every action before dispatch, so an exception there also aborts
            // handling of the broadcast.
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtils.e("[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtils.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                String msgId = bundle.getString("cn.jpush.android.MSG_ID");
                String customs = bundle.getString("cn.jpush.android.EXTRA");
                LogUtils.e("收到了自定义消息@@消息extra是:" + customs);
                try {
                    // The payload must be JSON with status and msg_id fields; getString throws
                    // JSONException if either is absent, and then nothing is stored.
                    JSONObject jsonObject = new JSONObject(customs);
                    String status = jsonObject.getString("status");
                    String msgIdPush = jsonObject.getString("msg_id");

                    // Keyed by the push message id so the NOTIFICATION_OPENED branch, which
                    // receives the same id, can find it; a null id becomes the key "null".
                    SPUtils.put(context, String.valueOf(msgId), status);
                    SPUtils.put(context, msgId + MSG_ID_SUF, msgIdPush);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtils.e("[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtils.e("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtils.e("[MyReceiver] 用户点击打开了通知");


                String msgId = bundle.getString("cn.jpush.android.MSG_ID");
                LogUtils.e("收到了自定义消息@@消息msgId是:" + msgId);
                // "0" is passed as the default for an id with no stored custom message; "0"
                // matches no case in the switch below, so no screen opens for it.
                String status = String.valueOf(SPUtils.get(context, msgId, "0"));
                String serverMsgId = String.valueOf(SPUtils.get(context, msgId + MSG_ID_SUF, "0"));
                // Only the status entry is removed here; the entry under the id plus "_" stays in
                // preferences.
                SPUtils.remove(context, msgId);


                try {
                    // If the foreground check throws, the catch below starts MainActivity without
                    // any condition.
                    boolean isForeground = ActivityUtils.INSTANCE.isForeground(MainActivity.Companion.getMainInstance());
                    LogUtils.e("foreground " + isForeground);
                    // MainActivity is launched only when it is not in the foreground and no
                    // instance is held.
                    if (!isForeground && MainActivity.Companion.getMainInstance() == null) {
                        //判断是否在栈顶，并且进程是存活在内存之中
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        // NEW_TASK is needed because a receiver's context is not an Activity.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                    }
                } catch (Exception e) {
                    LogUtils.e("Exception =" + e.getMessage());
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                }

                // The target screen is started after any MainActivity launch above, so it opens on
                // top of it.
                if (!TextUtils.isEmpty(status)) {
                    Intent activityIntent = new Intent();
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Carries the server-side message id and a flag marking this launch as coming
                    // from a notification.
                    activityIntent.putExtra("msgId", serverMsgId);
                    activityIntent.putExtra("is_notification", true);
                    SPUtils.put(context, "isReceiver", true);


                    // Posts the server message id as msgid, tagged with this receiver; the success
                    // callback ignores the response.
                    OkGo.<String>post("")
                            .tag(this)
                            .params("msgid", serverMsgId)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {

                                }


                            });
                    LogUtils.e("context0: " + context);
                    /**
                     * 消息 1
                     * 每月学习报告 2
                     * 新获得勋章 3
                     */
                    switch (status) {
                        // Status 1 also posts UpdateUserInfoEvent(true) on the default EventBus
                        // before opening MessAgeActivity; 2 opens the monthly report, 3 opens
                        // medals, and any other value starts nothing.
                        case "1":
                            EventBus.getDefault().post(new UpdateUserInfoEvent(true));
                            activityIntent.setClass(context, MessAgeActivity.class);
                            context.startActivity(activityIntent);
                            break;

                        case "2":
                            activityIntent.setClass(context, MonthlyActivity.class);//月报跳转界面
                            context.startActivity(activityIntent);
                            break;

                        case "3":
                            activityIntent.setClass(context, MedalActivity.class);//勋章跳转界面
                            context.startActivity(activityIntent);
                            break;
                    }
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtils.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtils.e("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                // Actions not listed above are only logged.
                LogUtils.e("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }

    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one text line per extra, reading each key with the getter for its expected type;
        // EXTRA is expanded into one line per JSON field.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.REGISTRATION_ID")) {
                // The registration id key is logged on its own and left out of the returned text.
                LogUtils.e(bundle.getInt(key) + "");
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA skips parsing, with an info log.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    // For example, EXTRA {"status":"1","msg_id":"9"} adds two lines, each prefixed
                    // with the EXTRA key name.
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed EXTRA JSON is logged, and the remaining keys are still printed.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // Other keys are read as strings; Bundle.getString returns null for a value of
                // another type, so such values print as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
