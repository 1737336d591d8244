package com.braviria.common.util.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.braviria.common.base.BaseApplication;

/**
 * WeChat sharing: hands a link with its title and description to the WeChat app's share screen
 * for a friend (WECHAT_FRIEND) or the moments (WECHAT_MOMENT).
 */
public class WxShareAndLoginUtils {
    public static final int WECHAT_FRIEND = 0;
    public static final int WECHAT_MOMENT = 1;

    public static void WxUrlShare(String url, String title, String description, Bitmap thumb, int scene) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setComponent(new ComponentName("com.tencent.mm", scene == WECHAT_MOMENT
                        ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"))
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getInstance().startActivity(intent);
    }
}
