package com.braviria.ypdq.util.helper;

import android.content.Context;
import android.content.Intent;

/**
 * 推送别名设置: hands the alias action (2 set, 3 delete) with its sequence to the push service by
 * its broadcast.
 */
public class TagAliasOperatorHelper {
    public static final String ACTION_ALIAS = "cn.jpush.android.intent.ALIAS";
    public static final int ACTION_DELETE = 3;
    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean == null || !tagAliasBean.isAliasAction) {
            return;
        }
        context.sendBroadcast(new Intent(ACTION_ALIAS).setPackage(context.getPackageName())
                .putExtra("sequence", sequence)
                .putExtra("action", tagAliasBean.action)
                .putExtra("alias", tagAliasBean.action == ACTION_DELETE ? null : tagAliasBean.alias));
        LogUtils.e("alias action " + tagAliasBean.action + " " + tagAliasBean.alias);
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
