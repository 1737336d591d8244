/*
 * Downloads every advertisement image listed in an Ads object passed by intent and stores each one
 * as a JPEG on external storage, skipping images that are already stored. onHandleIntent runs on
 * the IntentService worker thread. It builds each image address from the first entry of a detail's
 * resource list and names the file after the MD5 of that address. It then calls downLoadImage,
 * which decodes the network stream and hands the bitmap to saveToSd.
 */
package com.braviria.ypdq.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.braviria.ypdq.bean.AdDetail;
import com.braviria.ypdq.bean.Ads;
import com.braviria.ypdq.util.helper.ImageUtil;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.Md5Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * 描述: 下载图片的服务
 */

public class DownLoadImgService extends IntentService {

    public static final String DATE_NAME = "date";

    public DownLoadImgService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The caller writes the extra under DATE_NAME, and the cast requires it to be an Ads
        // instance.
        Ads ads = (Ads) intent.getSerializableExtra(DATE_NAME);
        List<AdDetail> list = ads.getAds();
        for (AdDetail detail : list) {
            String url = "http://app.example/uploads/" + detail.getRes_url().get(0);
            if (!TextUtils.isEmpty(url)) {
                // AdvertisingActivity.showImage computes the same MD5 name to find the image
                // later, so both places must build the address identically.
                String fileName = Md5Helper.toMD5(url);
                if (!checkFileExit(fileName)) {
                    downLoadImage(url, fileName);
                }
            }
        }
    }

    /**
     * 检查图片时候存在
     */
    public boolean checkFileExit(String fileName) {
        return ImageUtil.getImageByName(fileName) != null;
    }

    /**
     * 下载图片
     */
    public void downLoadImage(String url, String fileName) {
        try {
            URL imageUrl = new URL(url);
            URLConnection con = imageUrl.openConnection();
            InputStream in = con.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, and nothing is
            // saved in that case.
            Bitmap bm = BitmapFactory.decodeStream(in);
            in.close();
            if (bm != null) {
                //保存到本地
                saveToSd(bm, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap into a fixed directory under the external storage root as fileName plus
     * ".jpg". It returns without writing when that root is missing or the file already exists.
     */
    public void saveToSd(Bitmap bitmap, String fileName) {
        // 获取存储卡的根目录
        File sdDir = Environment.getExternalStorageDirectory();
        if (null == sdDir || !sdDir.exists()) {
            return;
        }
        File cache_dir = new File(sdDir, "cacheName");
        if (!cache_dir.exists()) {
            cache_dir.mkdirs();
        }
        File file = new File(cache_dir, fileName + ".jpg");
        if (file.exists())
            return;
        LogUtils.e("file path= " + file.getAbsolutePath());
        try {
            FileOutputStream bos = new FileOutputStream(file);
            // Quality 50 out of 100 keeps stored files small at some cost in image detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
