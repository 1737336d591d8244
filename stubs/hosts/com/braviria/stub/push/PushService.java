// Stand-in for the push service (JPush) on the phone, for tests and the start command only. It keeps the alias the
// app sets or deletes (TagAliasOperatorHelper's broadcast), and pushes a message to that alias the way the service
// hands it to the app: the MESSAGE_RECEIVED broadcast with the message's type and server id in its EXTRA JSON, and,
// when the user taps the notification, NOTIFICATION_OPENED; the manifest's MyReceiver gets both.
package com.braviria.stub.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.atomic.AtomicInteger;

public final class PushService {
    /** Message type 3: a medal (1 is a message, 2 a month report). */
    public static final String MEDAL = "3";
    private final Context context;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** The alias this phone is reachable by, or null. */
    public volatile String alias;

    public PushService(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                alias = intent.getIntExtra("action", 0) == 2 ? intent.getStringExtra("alias") : null;
            }
        }, new IntentFilter("cn.jpush.android.intent.ALIAS"));
    }

    /** Pushes a message of the type to the alias; returns its message id, or null when no phone has that alias. */
    public String push(String toAlias, String type, String text) {
        if (toAlias == null || !toAlias.equals(alias)) return null;
        String msgId = String.valueOf(nextId.getAndIncrement());
        context.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(context.getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", msgId)
                .putExtra("cn.jpush.android.MESSAGE", text)
                .putExtra("cn.jpush.android.EXTRA", "{\"status\":\"" + type + "\",\"msg_id\":\"" + (1000 + Integer.parseInt(msgId)) + "\"}"));
        return msgId;
    }

    /** The user taps the message's notification. */
    public void open(String msgId) {
        context.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(context.getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", msgId));
    }
}
