/*
 * Splash screen that shows a cached advertisement image and a countdown ring, then opens the main
 * screen. After storage permission is granted, getDate refreshes the ad list from the server when
 * the cached JSON is absent or its timeout has passed. showImage then displays one locally cached
 * ad image, chosen by a rotating index kept in preferences. The countdown is driven by
 * mRefreshSec, which posts a RES message to MyHandler every 250 ms; the handler advances the ring
 * and leaves for the main screen on its tenth tick. Tapping the ring or the image leaves early and
 * removes the pending runnable.
 */
package com.braviria.ypdq.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.library.util.permission.Permission;
import com.android.library.util.permission.PermissionUtil;
import com.android.library.util.permission.callback.Action;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.bean.AdDetail;
import com.braviria.ypdq.bean.Ads;
import com.braviria.ypdq.listen.IRingClick;
import com.braviria.ypdq.service.DownLoadImgService;
import com.braviria.ypdq.ui.widget.RingTextView;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.ImageUtil;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.Md5Helper;
import com.braviria.ypdq.util.helper.SPUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 描述: 闪屏广告页
 */

public class AdvertisingActivity extends BaseActivity {

    /**
     * Message codes handled by MyHandler: GOTO jumps straight to the main screen, and RES advances
     * the countdown by one tick.
     */
    private static final int GOTO = 1;
    private static final int RES = 0;

    private ImageView mNewsImage;
    private RingTextView mRing;

    private MyHandler mHandler;

    /**
     * Reposts itself every 250 ms until removed, so each run produces one RES tick. The tenth
     * tick, about 2.25 seconds after the first post, ends the splash.
     */
    Runnable mRefreshSec = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(AdvertisingActivity.RES);
            mHandler.postDelayed(mRefreshSec, 250);
        }
    };

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_advertising;
    }

    @Override
    protected void onSettingUpView() {
        mNewsImage = (ImageView) findViewById(R.id.ad_image);
        mRing = (RingTextView) findViewById(R.id.ring);
        mHandler = new MyHandler(this);
        mRing.setClick(new IRingClick() {
            @Override
            public void onClick(RingTextView view) {
                gotoMain();
                // Removing the runnable stops further ticks, so the handler does not call gotoMain
                // a second time after this tap.
                mHandler.removeCallbacks(mRefreshSec);
            }
        });

        // If permission is denied, only the countdown runs and no ad image is shown. If it is
        // granted, the cache may be refreshed and an image is shown.
        PermissionUtil.with(this)
                .permission(Permission.Group.STORAGE)
                .onDenied(new Action() {
                    @Override
                    public void onAction( List<String> permissions) {
                        mHandler.post(mRefreshSec);
                    }
                }).onGranted(new Action() {
            @Override
            public void onAction( List<String> permissions) {
                getDate();
                showImage();
            }
        }).start();
    }

    @Override
    protected boolean onSettingFullScreen() {
        return true;
    }

    /**
     * ad_time_out is in minutes: with a stored 30, a new request is made once more than 1,800,000
     * ms have passed since ad_last_time. getAds is asynchronous, so the showImage call right after
     * this still reads the previously cached JSON.
     */
    public void getDate() {
        String json = (String) SPUtils.get(this, "ad_json", "");
        if (TextUtils.isEmpty(json)) {
            getAds();
        } else {
            long lastTime = (long) SPUtils.get(this, "ad_last_time", 0l);
            int nextTime = (int) SPUtils.get(this, "ad_time_out", 0);

            if (System.currentTimeMillis() - lastTime > nextTime * 60 * 1000) {
                getAds();
            }
        }
    }

    public void getAds() {
        GetRequest<String> request = OkGo.get("http://app.example/api/index.php?m=user&a=adv");
        request.tag(this);
        // Only a body that parses into Ads is acted on. The download service is started, and the
        // raw body, fetch time and next-request interval are saved for later launches. A
        // JsonSyntaxException leaves ads null and keeps the old cache.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Ads ads;
                try {
                    ads = new Gson().fromJson(response.body(), Ads.class);
                } catch (JsonSyntaxException e) {
                    ads = null;
                }
                LogUtils.e(String.valueOf(ads));
                if (ads != null) {
                    Intent intent = new Intent();
                    intent.setClass(AdvertisingActivity.this, DownLoadImgService.class);
                    intent.putExtra(DownLoadImgService.DATE_NAME, ads);
                    startService(intent);
                    SPUtils.put(AdvertisingActivity.this, "ad_json", response.body());
                    SPUtils.put(AdvertisingActivity.this, "ad_last_time", System.currentTimeMillis());
                    SPUtils.put(AdvertisingActivity.this, "ad_time_out", ads.getNext_req());
                }
            }
        });
    }

    /**
     * The countdown starts whenever cached JSON exists, whether or not a matching image file is
     * found.
     */
    public void showImage() {
        final String json = (String) SPUtils.get(this, "ad_json", "");

        if (!TextUtils.isEmpty(json)) {
            mHandler.post(mRefreshSec);
            Ads ads = new Gson().fromJson(json, Ads.class);
            if (ads != null && ads.getAds() != null && !ads.getAds().isEmpty()) {
                List<AdDetail> list = ads.getAds();
                // Rotates through the ads across launches. With three ads and a stored index of 7,
                // 7 % 3 selects entry 1 and 8 is stored for next time. The stored index advances
                // only when the bitmap is found locally.
                int index = (int) SPUtils.get(this, "ad_image_index", 0);
                index = index % list.size();
                final AdDetail detail = list.get(index);
                String url = "http://app.example/uploads/" + detail.getRes_url().get(0);
                if (!TextUtils.isEmpty(url)) {
                    String fileName = Md5Helper.toMD5(url);
                    // Only images already saved by DownLoadImgService can be shown. If the file is
                    // missing, the image view stays empty and the countdown still runs.
                    Bitmap bitmap = ImageUtil.getImageByName(fileName);
                    if (bitmap != null) {
                        mNewsImage.setImageBitmap(bitmap);
                        mNewsImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mHandler.removeCallbacks(mRefreshSec);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("URL",detail.getAction_params());
                                //先打开main 再打开webView 在从webView返回的时候返回到main中
                                ActivityUtils.INSTANCE.startActivity(AdvertisingActivity.this,MainActivity.class,true);
                                ActivityUtils.INSTANCE.startActivityWithExtras(AdvertisingActivity.this,WebViewActivity.class,bundle,false);
                            }
                        });
                        index++;
                        SPUtils.put(this, "ad_image_index", index);
                    }
                }
            }
        } else {
            mHandler.post(mRefreshSec);
        }
    }

    /**
     * Holds the activity through a weak reference, so pending messages do not keep it reachable.
     * index counts RES ticks and is the progress passed to the ring out of 8.
     */
    private static class MyHandler extends Handler {

        WeakReference<AdvertisingActivity> activityRef;

        private int index = 0;

        private MyHandler(AdvertisingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdvertisingActivity activity = activityRef.get();
            switch (msg.what) {
                case GOTO:
                    activity.gotoMain();
                    break;
                case RES:
                    // Ticks 0 through 8 draw the ring's progress, and the tick after that leaves
                    // the splash and stops the runnable.
                    if (index > 8) {
                        activity.gotoMain();
                        removeCallbacks(activity.mRefreshSec);
                    } else {
                        activity.mRing.setProgress(8, index);
                    }
                    index++;
            }
        }
    }

    private void gotoMain() {
        ActivityUtils.INSTANCE.startActivity(this, MainActivity.class,true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash ends only through the countdown, the ring or the image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
