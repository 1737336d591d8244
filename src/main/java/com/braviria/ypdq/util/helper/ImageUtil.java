package com.braviria.ypdq.util.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.braviria.ypdq.datamgr.AppConscant;

import java.io.File;

/**
 * Cached ad images: <external storage>/cacheName/<name>.jpg, as DownLoadImgService saves them.
 */
public class ImageUtil {

    /**
     * The cached image, or null when it is not there.
     */
    public static Bitmap getImageByName(String name) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), AppConscant.CACHE_FILE_NAME), name + ".jpg");
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
